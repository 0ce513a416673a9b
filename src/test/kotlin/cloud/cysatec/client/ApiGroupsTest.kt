package cloud.cysatec.client

import cloud.cysatec.model.Product
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ApiGroupsTest {

    @Test
    fun products() = withStandIn {
        client.products.run {
            val ids = crud(::Product, ::addProducts, { s, r -> getProducts { size = s; revision = r } }, ::getProduct,
                ::updateProducts, ::deleteProducts, ::updateProduct, ::deleteProduct)
            raw("products/${ids[0]}/stocks", """[{"id": "s1"}]""")
            assertEquals(1, getProductStocks(ids[0]) { size = 5 }!!.results.size)
            raw("products/${ids[0]}/tags/t1", "{}")
            removeTagFromProduct(ids[0], "t1")
            assertTrue(raw("products/${ids[0]}/tags/t1").contains("\"deleted\":true"))
        }
    }
}
