package cloud.cysatec.client.api

import java.time.OffsetDateTime

/**
 * Nested enums and parameter holder types used to build organizational unit requests.
 */
class OrganizationalUnitsApi(private val client: ApiClient) : CloudApi {
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    enum class BookingStatusEnum {
        BOOKED,
        IN_PROGRESS
    }

    /**
     * upsert carries a deprecation annotation with an empty message; writeMode sits beside it, and
     * either may stay null.
     */
    data class AddOrganizationalUnitsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Every field is a nullable var defaulting to null, so callers set only the filters they need,
     * by name or after construction.
     */
    data class GetOrganizationalUnitInventoryListsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var bookingStatus: BookingStatusEnum? = null
    )

    data class GetOrganizationalUnitProductStocksParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null
    )

}
