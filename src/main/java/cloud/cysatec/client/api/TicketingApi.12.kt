package cloud.cysatec.client.api

import java.time.OffsetDateTime

/**
 * Holds the status enum and the request parameter classes of the ticketing API.
 */
class TicketingApi : CloudApi {

    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and
     * compareTo results.
     */
    enum class StatusesEnum {
        PREPARED, RUNNING, FINISHED, FAILED
    }

    /**
     * Every field defaults to null, so a no-argument instance sets nothing. Data-class hashCode
     * reads these vars, so mutating an instance held in a hash set breaks lookup.
     */
    data class GetCreationTasksParameter(
        var creationTimeFrom: OffsetDateTime? = null,
        var creationTimeTo: OffsetDateTime? = null,
        var statuses: List<StatusesEnum>? = null
    )

    data class GetEntryGatesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    data class GetEventsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minStartTime: OffsetDateTime? = null,
        var maxStartTime: OffsetDateTime? = null
    )

    data class GetTicketDefinitionsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null
    )
}
