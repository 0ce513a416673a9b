/*
 * A ResultItem with only an id; two instances are equal when their ids match.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class InventoryList(
    val id: String? = null
) : ResultItem
