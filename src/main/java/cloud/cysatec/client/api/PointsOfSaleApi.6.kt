package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Pos
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String = "https://cloud.example/apiv3",
) : CloudApi {

    companion object {

        private val apiRegex = "/accounts/([a-z-_0-9]+)/pointsOfSale(.*)".toRegex()
    }

    /**
     * Request a point of sale
     */
    suspend fun getPointOfSale(pointOfSaleId: String, parameterConfiguration: GetPointOfSaleParameter.() -> Unit = {}): Pos {
        val param = GetPointOfSaleParameter()
        // Runs after the defaults are set, so the caller's lambda only overrides what it assigns.
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId"
        val response = httpClient.get(url) {
            // Ktor's parameter() skips null values, so couplingId is sent only when the caller set
            // it.
            parameter("couplingId", param.couplingId)
        }

        // Only 200 counts as success. Any other status, even another 2xx, throws with the response
        // text, so the body is never decoded on failure.
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    /**
     * Update a point of sale
     */
    suspend fun updatePointOfSale(pointOfSaleId: String, requestBody: Pos, parameterConfiguration: UpdatePointOfSaleParameter.() -> Unit = {}) {
        val param = UpdatePointOfSaleParameter()
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId"
        // This method does not check the response status, unlike getPointOfSale.
        httpClient.patch(url) {
            parameter("couplingId", param.couplingId)
            parameter("decouple", param.decouple)
            setBody(requestBody)
        }
    }

    /* PARAMETER CLASSES */

    @Parameter
    class GetPointOfSaleParameter(
        var couplingId: java.util.UUID? = null
    )

    @Parameter
    class UpdatePointOfSaleParameter(
        var couplingId: java.util.UUID? = null,

        var decouple: List<String>? = null
    )
}
