package cloud.cysatec.client

import cloud.cysatec.model.ResultItem
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.WithRevision
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformWhile

/** Maps [Flow] by mapper and takes them while [ResultList] is not null and currentPage != pagesTotal */
private fun <T : ResultItem> Flow<Int>.mapWhileResultNotNull(
    fn: suspend (Int) -> ResultList<T>?,
): Flow<ResultList<T>> = map(fn)
    .transformWhile {
        if (it != null) emit(it)
        // Stops after a null page, or after emitting the page whose currentPage equals pagesTotal,
        // so the last page is still delivered.
        it != null && it.currentPage != it.pagesTotal
    }

/** Maps numbers from 1 to inf to flow of [ResultList] by performing calls with increasing pageNumber */
fun <T : ResultItem> autoPagingFlow(fn: suspend (pageNumber: Int) -> ResultList<T>?): Flow<ResultList<T>> =
    generateSequence(1, Int::inc).asFlow().mapWhileResultNotNull(fn)

fun <T : ResultItem> Flow<ResultList<T>>.unwrap(): Flow<T> =
    flatMapConcat { it.results.asFlow() }

/**
 * Auto paging by revision. Each request gets the max revision of the previous page; elements
 * with a revision above the first page's max revision are skipped.
 * */
fun <T : WithRevision> revisionBasedAutoPaging(
    block: suspend ((Long?) -> ResultList<T>?),
): Flow<Pair<List<T>, ResultList<T>>> {
    return flow {
        var lastPageMaxRevision: Long? = null
        var maxRevision: Long? = null
        var morePages = true

        while (morePages) {
            val result = block(lastPageMaxRevision)

            if (result == null) {
                lastPageMaxRevision = Long.MAX_VALUE
                morePages = false
            } else {
                // Only the first page sets the revision ceiling; later pages never raise it.
                if (maxRevision == null) {
                    maxRevision = result.maxRevision
                }
                // Items without a revision count as 0, and a null or empty list gives
                // Long.MAX_VALUE. E.g. revisions 3 and 5 make the next request start from 5.
                lastPageMaxRevision = result.results?.maxOfOrNull { it.revision ?: 0 } ?: Long.MAX_VALUE
                val validResults = result.results?.filter { (it.revision ?: 0) <= maxRevision!! }
                // With ceiling 10, a page whose max is 10 ends paging.
                morePages = !validResults.isNullOrEmpty() && lastPageMaxRevision < maxRevision!!
                if (validResults != null)
                    emit(validResults to result)
            }
        }
    }
}

/**
 * Both unwrap overloads erase to the same JVM signature, so this one needs its own name.
 */
@JvmName("revisionUnwrap")
fun <T : WithRevision> Flow<Pair<List<T>, ResultList<T>>>.unwrap(): Flow<T> =
    flatMapConcat { it.first.asFlow() }

/**
 * Getter with auto paging for cases when revisions are involved.
 * @param [getter] lambda that will be called with lastPageMaxRevision once needed.
 **/
fun <T : WithRevision> getWithAutoPaging(
    getter: suspend (lastRevision: Long?) -> ResultList<T>?,
): Flow<T> =
    revisionBasedAutoPaging { getter(it) }.unwrap()

/**
 * The unchecked cast lets the untyped retry wrapper return ResultList<T>.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : WithRevision> doWithRetry(
    block: suspend () -> ResultList<T>?,
    retry: suspend (block: (suspend () -> Any?)) -> Any?,
): ResultList<T>? = (retry as suspend (suspend () -> ResultList<T>?) -> ResultList<T>?)(block)
