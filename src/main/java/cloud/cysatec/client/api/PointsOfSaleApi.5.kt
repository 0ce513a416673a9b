package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Pos
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

@Suppress("UNCHECKED_CAST")
class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
): CloudApi {
    //-----------------------------------------------------------------------------
    //region ---------Add Point of Sale

    /**
     * Add or update points of sale
     *
     * @param requestBody Points of sale to add or update
     * @param parameterConfiguration Sets the upsert and writeMode query parameters
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun addPointsOfSale(requestBody: kotlin.collections.List<Pos>, parameterConfiguration: AddPointsOfSaleParameter.()->Unit = {}) : kotlin.collections.List<AddOrUpdateResult> {

        val params = AddPointsOfSaleParameter()
        // The configuration block runs on a fresh parameter object before the request is built, so
        // each call starts from defaults; the empty default leaves them unchanged.
        parameterConfiguration(params)

        val localVariableResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/pointsOfSale") {
            // Ktor skips a parameter whose value is null, so unset options are left out of the
            // query.
            parameter("upsert", params.upsert)
            parameter("writeMode", params.writeMode)
            setBody(requestBody)
        }
        // Only exactly 200 counts as success; any other status, even another 2xx, raises
        // ApiClientException.
        if (localVariableResponse.status != HttpStatusCode.OK){
            // The body is read as text so the server's error message travels with the exception.
            throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
        } else {
            return localVariableResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    //endregion ---------

    //-----------------------------------------------------------------------------
    //region ---------Update Point of Sale



    /**
     * Update existing points of sale.
     * @param requestBody Points of sale to update
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun updatePointsOfSale(requestBody: kotlin.collections.List<Pos>) : kotlin.collections.List<AddOrUpdateResult> {
        // Unlike the add call, this PATCH sends no upsert or writeMode parameters.
        val localVariableResponse = httpClient.patch("$baseUrl/accounts/$koronaAccountId/pointsOfSale") {
            setBody(requestBody)
        }
        if (localVariableResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
        } else {
            return localVariableResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    //endregion ---------
}
