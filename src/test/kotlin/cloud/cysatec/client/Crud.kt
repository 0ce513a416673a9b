/*
 * Shared CRUD check that each API group's test fills with its own calls. The optional update and
 * delete steps run only when given, and each step reads back through get and list to see what the
 * server did.
 */
package cloud.cysatec.client

import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.WithRevision
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Runs a group's usual calls on two items: add them, list a page of one and those past a revision,
 * get one by the id that add returned, update one and many and see the revision grow, delete one
 * and many and see them left out of the list. Returns the two ids.
 */
suspend fun <M : WithRevision> crud(
    new: (String?) -> M,
    add: suspend (List<M>) -> List<AddOrUpdateResult>,
    list: suspend (size: Int, revision: Long?) -> ResultList<M>?,
    get: suspend (String) -> M,
    updateMany: (suspend (List<M>) -> List<AddOrUpdateResult>)? = null,
    deleteMany: (suspend (List<M>) -> List<AddOrUpdateResult>)? = null,
    updateOne: (suspend (String, M) -> Unit)? = null,
    deleteOne: (suspend (String) -> Unit)? = null,
): List<String> {
    val ids = add(listOf(new(null), new(null))).map { it.id!! }
    assertEquals(2, ids.toSet().size)
    // With a page size of 1 the two new items make two pages, and page one holds the first item
    // added.
    val page = list(1, null)!!
    assertEquals(2, page.pagesTotal)
    assertEquals(listOf(get(ids[0])), page.results)
    // Only the second item is newer than the first's revision, so list must answer strictly newer
    // revisions.
    assertEquals(listOf(get(ids[1])), list(10, get(ids[0]).revision)!!.results)

    suspend fun assertRevisionGrows(id: String, update: suspend () -> Unit) {
        val before = get(id).revision!!
        update()
        assertTrue(get(id).revision!! > before)
    }
    if (updateOne != null) assertRevisionGrows(ids[0]) { updateOne(ids[0], new(ids[0])) }
    if (updateMany != null) assertRevisionGrows(ids[1]) { assertEquals(ids.drop(1), updateMany(listOf(new(ids[1]))).map { it.id }) }

    if (deleteOne != null) {
        deleteOne(ids[0])
        assertEquals(listOf(get(ids[1])), list(10, null)!!.results)
    }
    if (deleteMany != null) {
        // Both ids go in, even when deleteOne has already deleted the first, and they must come
        // back in the same order.
        assertEquals(ids, deleteMany(ids.map(new)).map { it.id })
        assertEquals(emptyList(), list(10, null)!!.results)
    }
    return ids
}
