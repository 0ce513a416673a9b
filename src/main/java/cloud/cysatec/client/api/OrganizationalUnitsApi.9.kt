package cloud.cysatec.client.api

class OrganizationalUnitsApi : CloudApi {



    /**
     * Every field is nullable and defaults to null, so a caller can build an instance with only
     * the filters it needs.
     */
    data class GetOrganizationalUnitStockReceiptsParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var minCreateTime: java.time.OffsetDateTime? = null,
        var maxCreateTime: java.time.OffsetDateTime? = null,
        var minBookingTime: java.time.OffsetDateTime? = null,
        var maxBookingTime: java.time.OffsetDateTime? = null,
        var sourceOrganizationalUnit: kotlin.String? = null,
        var bookingStatus: BookingStatusEnum? = null,
        var number: kotlin.String? = null
    )

    enum class WriteModeEnum {

        DEFAULT,

        ADD_OR_UPDATE,

        ADD_OR_REPLACE;

    }

    /**
     * Type of the bookingStatus filter above, which stays null unless set.
     */
    enum class BookingStatusEnum {

        BOOKED,

        IN_PROGRESS;

    }
}
