package cloud.cysatec.client.api

import java.time.OffsetDateTime

class PointsOfSaleApi : CloudApi {

    /**
     * Every field is a nullable var defaulting to null, so a caller can set only the filters it
     * needs, either at construction or afterwards.
     */
    data class GetPointOfSaleReceiptsParameter(
        var couplingId: String? = null,
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var zCount: Long? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var number: String? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var voidedItems: Boolean? = null,
        var orderNumber: String? = null
    )

    data class GetPointsOfSaleParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
        var external: Boolean? = null,
        var coupled: Boolean? = null,
        var organizationalUnit: String? = null
    )

    /**
     * Both fields default to null, so an instance built with no arguments carries neither a
     * coupling id nor a decouple flag.
     */
    data class UpdatePointOfSaleParameter(
        var couplingId: String? = null,
        var decouple: Boolean? = null
    )

    /**
    * Values: DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE
    */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }
}
