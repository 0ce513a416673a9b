/*
 * A serializable record with only an id; as a ResultItem it can fill ResultList pages.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class StockOrderItem(
    val id: String? = null
) : ResultItem
