package cloud.cysatec.model

import kotlinx.serialization.Serializable

/**
 * One page of a list call.
 */
@Serializable
data class ResultList<T : ResultItem>(
    val currentPage: Int? = null,
    val pagesTotal: Int? = null,
    val maxRevision: Long? = null,
    val results: List<T> = emptyList()
)
