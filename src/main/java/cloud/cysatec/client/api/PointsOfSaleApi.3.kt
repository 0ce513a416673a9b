package cloud.cysatec.client.api

import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class PointsOfSaleApi(private val httpClient: HttpClient, private val koronaAccountId: String,
    private val baseUrl: String) : CloudApi {

    /**
     * Receipts of point of sale
     * @param pointOfSaleId  (path)
     * @param parameterConfiguration sets the optional query parameters
     * @return the receipts, or null unless the response status is 200 OK
     */
    suspend fun getPointOfSaleReceipts(
        pointOfSaleId: String,
        parameterConfiguration: (GetPointOfSaleReceiptsParameter) -> Unit = {}
    ): ResultList<Receipt>? {

        // The configuration runs on a new parameter object on every call, so settings never carry
        // over between requests.
        val param =  GetPointOfSaleReceiptsParameter().apply(parameterConfiguration)

        val path = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts"

        val builder = HttpRequestBuilder().apply {
            url(path)
            // Each optional parameter is added only when it is set, so unset ones are left out of
            // the query instead of being sent as empty values.
            param.couplingId?.let { parameter("couplingId", it) }
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.zCount?.let { parameter("zCount", it) }
            param.minCreateTime?.let { parameter("minCreateTime", it) }
            param.maxCreateTime?.let { parameter("maxCreateTime", it) }
            param.number?.let { parameter("number", it) }
            param.minBookingTime?.let { parameter("minBookingTime", it) }
            param.maxBookingTime?.let { parameter("maxBookingTime", it) }
            param.voidedItems?.let { parameter("voidedItems", it) }
            param.orderNumber?.let { parameter("orderNumber", it) }
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, httpClient).execute()
        // Any status other than 200, including other 2xx codes, gives null without reading the
        // body.
        if (response.status != HttpStatusCode.OK) return null
        // Even on 200 the result can be null, since the body is read as a nullable type.
        return response.body<ResultList<Receipt>?>()
    }

}
