package cloud.cysatec.client.api

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.patch

@Suppress(
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UnusedImport",
)
/**
 * Every path is built as baseUrl/accounts/koronaAccountId/tickets/..., so a baseUrl ending in a
 * slash gives a double slash.
 */
class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * With the default empty configuration every field stays null, so the PATCH carries no ticket
     * changes.
     */
    suspend fun updateTicket(ticketNumber: String, parameterConfiguration: UpdateTicketParameter.() -> Unit = {}) {
        val param = UpdateTicketParameter().apply(parameterConfiguration)

        // The ticket changes are sent as query parameters; null values are left out
        httpClient.patch("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
            parameter("newTicketNumber", param.newTicketNumber)
            parameter("firstName", param.firstName)
            parameter("lastName", param.lastName)
        }
    }

    suspend fun lockTicket(ticketNumber: String,) {

        // Sends a DELETE with no body or query parameters to the ticket's path, and the response
        // is not read.
        httpClient.delete("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
        }
    }

    data class AddEntryGatesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    data class AddEventsParameter(
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    data class AddTicketDefinitionsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    data class GetAttendancesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
    )
}
