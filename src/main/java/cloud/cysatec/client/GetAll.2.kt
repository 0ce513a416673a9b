package cloud.cysatec.client

import cloud.cysatec.model.ResultList
import cloud.cysatec.model.WithRevision
import kotlinx.coroutines.flow.Flow

// Wraps a page getter so that each page request goes through the retry policy
// and the pages are fetched automatically one after another.
private fun <T : WithRevision> withRetryingAutoPaging(
    retry: suspend (suspend () -> Any?) -> Any?,
    getter: suspend (revision: Long) -> ResultList<T>,
): Flow<T> = getWithAutoPaging { doWithRetry({ getter(it) }, retry) }
