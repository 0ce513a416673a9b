/*
 * Checks the two paging helpers against hand-built pages, with no server. autoPagingFlow is
 * expected to request page numbers from 1 up to the pagesTotal a page reports, and unwrap to emit
 * every page's results in order. getWithAutoPaging requests by revision, starting with null, and
 * is expected to stop at an item above the first page's maxRevision, at an empty page or at a null
 * page, and to start over on every collection of the same flow.
 */
package cloud.cysatec.client

import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Product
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

    @Test
    fun `revision paging stops at the first page's ceiling, on an empty page and on a null page`() = runBlocking {
        fun page(vararg revisions: Long, max: Long) = ResultList(maxRevision = max, results = revisions.map { Product("p$it", it) })

        // The first page sets the ceiling 4; the second page's item above it is skipped and ends paging.
        val asked = mutableListOf<Long?>()
        val pages = mapOf(null to page(1, 2, max = 4), 2L to page(3, 5, max = 9))
        val items = getWithAutoPaging { revision -> asked += revision; pages.getValue(revision) }.toList()
        // The second request asks for revision 2, the last item of the first page; its item 5 lies
        // above the ceiling 4, so it is dropped and no third request is made.
        assertEquals(listOf(null, 2L), asked)
        assertEquals(listOf(1L, 2L, 3L), items.map { it.revision })

        // Each collection of the same flow pages again from the start.
        val flow = getWithAutoPaging { revision -> pages.getValue(revision) }
        assertEquals(items, flow.toList())
        assertEquals(items, flow.toList())

        var calls = 0
        assertEquals(emptyList(), getWithAutoPaging { calls++; page(max = 4) }.toList())
        assertEquals(1, calls)

        val afterNull = getWithAutoPaging { revision -> calls++; if (revision == null) page(1, max = 3) else null }.toList()
        assertEquals(listOf(1L), afterNull.map { it.revision })
        // calls was 1 after the empty page, so this case made two calls: null gave item 1, then
        // revision 1 got a null page, which ended paging.
        assertEquals(3, calls)
    }
}
