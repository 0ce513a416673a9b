package cloud.cysatec.client.api

import java.time.OffsetDateTime

// The write-mode enum and the parameter holder types used by the point-of-sale requests.
class PointsOfSaleApi: CloudApi {

    enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }

    /**
     * Every field is a nullable var defaulting to null, so a holder can be built empty and filled
     * field by field.
     */
    data class GetPointOfSaleBalancesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var zCount: Long? = null,
        var cashier: String? = null
    )

    /**
     * Both fields default to null. upsert carries an empty deprecation message, so using it
     * compiles with a warning that names no replacement.
     */
    data class AddPointsOfSaleParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

    data class GetPointOfSaleEndOfDayStatementsParameter(
            var couplingId: String? = null,
            var page: Int? = null,
            var size: Int? = null,
            var sort: String? = null,
            var minFinishTime: java.time.OffsetDateTime? = null,
            var maxFinishTime: java.time.OffsetDateTime? = null,
            var zCount: Long? = null,
            var revision: Long? = null
    )

    data class GetPointOfSaleMaxNumbersParameter(var couplingId: String? = null)

    data class GetPointOfSaleParameter(var couplingId: String? = null)

    data class GetPointOfSaleReceiptParameter(var couplingId: String? = null, var voidedItems: Boolean? = null)

}
