package cloud.cysatec.client.api

import java.time.OffsetDateTime

class TicketingApi : CloudApi {
    /**
     * Every field defaults to null, so GetTicketsParameter() with no arguments leaves all filters
     * unset; the fields are vars and can be set one at a time.
     */
    data class GetTicketsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var ticketNumber: String? = null,
        var customerNumber: String? = null,
        var creationDateFrom: OffsetDateTime? = null,
        var creationDateTo: OffsetDateTime? = null,
        var locked: Boolean? = null,
        var ownerLastName: String? = null,
        var ownerFirstName: String? = null,
        var loadOwnerImage: Boolean? = null,
    )

    /**
     * All three fields default to null, so callers set only the values they pass.
     */
    data class UpdateTicketParameter(
        /** New ticket number. */
        var newTicketNumber: String? = null,

        /** New first name for the ticket owner. */
        var firstName: String? = null,

        /** New last name for the ticket owner. */
        var lastName: String? = null,
    )

    enum class StatusesEnum {
        PREPARED,
        RUNNING,
        FINISHED,
        FAILED,
    }

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
    }
}
