package cloud.cysatec.client

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Product
import io.ktor.http.HttpStatusCode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame

class CloudApiClientTest {

    @Test
    fun `connects with basic credentials, caches each API group and closes`() = withStandIn {
        val id = client.products.addProducts(listOf(Product())).single().id!!
        assertEquals(id, client.products.getProduct(id).id)
        assertSame(client.products, client.products)
        client.close()
        assertFailsWith<Exception> { client.products.getProduct(id) }
    }

    @Test
    fun `wrong credentials, another account and a missing resource throw with their status`() {
        withStandIn(password = "wrong") {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.Unauthorized, e.responseCode)
            assertEquals("Invalid or no authentication provided.", e.message)
        }
        withStandIn(accountId = "00000000-0000-0000-0000-000000000002") {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.Forbidden, e.responseCode)
        }
        withStandIn {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.NotFound, e.responseCode)
            assertEquals("The requested resource could not be found.", e.message)
        }
    }

    @Test
    fun `ignoreMissingResources lets a 404 through to the call`() = withStandIn(ignoreMissingResources = true) {
        // The validator lets the 404 pass, so it is the call's own status check that throws.
        assertEquals("Api returned 404", assertFailsWith<ApiClientException> { client.products.getProduct("missing") }.message)
    }
}
