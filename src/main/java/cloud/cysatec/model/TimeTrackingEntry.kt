/*
 * Holds an optional id and the WithRevision revision, null unless set.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeTrackingEntry(
    val id: String? = null,
    override val revision: Long? = null
) : WithRevision
