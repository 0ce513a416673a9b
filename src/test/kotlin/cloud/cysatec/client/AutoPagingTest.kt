package cloud.cysatec.client

import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Ticket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class AutoPagingTest {

    @Test
    fun `page-number paging walks the pages up to pagesTotal`() = runBlocking {
        val asked = mutableListOf<Int>()
        val items = autoPagingFlow { page ->
            asked += page
            ResultList(currentPage = page, pagesTotal = 3, results = listOf(Ticket("$page-a"), Ticket("$page-b")))
        }.unwrap().toList()

        assertEquals(listOf(1, 2, 3), asked)
        assertEquals(listOf("1-a", "1-b", "2-a", "2-b", "3-a", "3-b"), items.map { it.id })
    }
}
