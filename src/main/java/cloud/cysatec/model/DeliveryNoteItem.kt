/*
 * A serializable record with just a nullable id; it is not a ResultItem, so it cannot be a
 * ResultList element.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryNoteItem(
    val id: String? = null
)
