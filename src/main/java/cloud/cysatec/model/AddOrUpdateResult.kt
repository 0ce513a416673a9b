package cloud.cysatec.model

import kotlinx.serialization.Serializable

/**
 * The id of an entity that an add or update call wrote.
 */
@Serializable
data class AddOrUpdateResult(
    val id: String? = null
)
