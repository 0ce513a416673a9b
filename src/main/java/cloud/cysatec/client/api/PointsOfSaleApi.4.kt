package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Pos
import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class PointsOfSaleApi : CloudApi {
    private val httpClient: HttpClient
    private val koronaAccountId: String
    private val baseUrl: String

    /**
     * Adds one or more receipts to a point of sale.
     *
     * @param pointOfSaleId
     * @param requestBody the receipts to add
     * @param parameterConfiguration configures the optional query parameters
     * @return [kotlin.collections.List<AddOrUpdateResult>]
     * @throws ApiClientException if the api did not answer with 200 OK
     */
    suspend fun addPointOfSaleReceipts(pointOfSaleId: kotlin.String, requestBody: kotlin.collections.List<Receipt>?, parameterConfiguration: (AddPointOfSaleReceiptsParameter.() -> Unit) = {}): kotlin.collections.List<AddOrUpdateResult> {

        // With the default empty configuration every optional parameter stays unset.
        val parameters = AddPointOfSaleReceiptsParameter().apply(parameterConfiguration)
        // create the url
        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts"

        // send the request
        val response = httpClient.request(url) {
            method = HttpMethod.Post

            // Ktor's parameter() adds nothing for a null value, so optional parameters left unset
            // are omitted from the query.
            parameter("couplingId", parameters.couplingId)
            parameter("disableReceiptNumberPrefix", parameters.disableReceiptNumberPrefix)
            setBody(requestBody)
            method = HttpMethod.Post
        }
        // Only 200 counts as success; any other status, including other 2xx codes, throws with the
        // response text attached.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Returns a list of points of sale.
     *
     * @param parameterConfiguration configures the optional query parameters
     * @return [ResultList], or null if the api did not answer with 200 OK
     */
    suspend fun getPointsOfSale(parameterConfiguration: (GetPointsOfSaleParameter.() -> Unit) = {}): ResultList<Pos>? {

        val parameters = GetPointsOfSaleParameter().apply(parameterConfiguration)
        // create the url
        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale"

        // send the request
        val response = httpClient.request(url) {
            method = HttpMethod.Get

            // Each unset filter is left out of the query rather than sent empty.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
            parameter("external", parameters.external)
            parameter("coupled", parameters.coupled)
            parameter("organizationalUnit", parameters.organizationalUnit)

            method = HttpMethod.Get
        }
        // Unlike addPointOfSaleReceipts, a non-200 status is reported only as null, so the status
        // and error body are not available to the caller.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

}
