package cloud.cysatec.client.api

import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StockReceipt
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode

public class OrganizationalUnitsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {
    // Returns null unless the server answers with 200 OK.
    public suspend fun getOrganizationalUnitStockReceipts(
        organizationalUnitId: String,
        parameterConfiguration: GetOrganizationalUnitStockReceiptsParameter.() -> Unit = {},
    ): ResultList<StockReceipt>? {
        // Every field starts as null, and the caller's lambda sets only what it needs. With the
        // default empty lambda, only the path selects the receipts.
        val param = GetOrganizationalUnitStockReceiptsParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/stockReceipts") {
            // Ktor's parameter() skips null values, so any field left unset is omitted from the
            // query string rather than sent empty.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            parameter("sourceOrganizationalUnit", param.sourceOrganizationalUnit)
            parameter("bookingStatus", param.bookingStatus)
            parameter("number", param.number)
        }
        // Any other status, including 2xx codes other than 200, yields null without reading the
        // body.
        return when(response.status) {
            HttpStatusCode.OK -> {
                response.body<ResultList<StockReceipt>>()
            }
            else -> null
        }
    }

    /**
     * All fields default to null, so unset ones add no query parameter.
     */
    public data class GetOrganizationalUnitDayRatingsParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
    )

    public data class GetOrganizationalUnitsParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
        public var revision: Long? = null,
        public var includeDeleted: Boolean? = null,
        public var number: String? = null,
    )

}
