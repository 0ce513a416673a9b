/*
 * A JSON model with a nullable id and revision; building it without arguments leaves both null.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
data class CashierRole(
    val id: String? = null,
    override val revision: Long? = null
) : WithRevision
