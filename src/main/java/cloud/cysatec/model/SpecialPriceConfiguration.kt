/*
 * Holds an optional id and the WithRevision revision, null unless set.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class SpecialPriceConfiguration(
    val id: String? = null,
    override val revision: Long? = null
) : WithRevision
