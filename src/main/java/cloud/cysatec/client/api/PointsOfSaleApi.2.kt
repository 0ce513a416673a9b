package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.EndOfDayStatement
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    suspend fun addPointOfSaleEndOfDayStatements (
        pointOfSaleId: String, requestBody: List<EndOfDayStatement>?, parameterConfiguration: AddPointOfSaleEndOfDayStatementsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameter = AddPointOfSaleEndOfDayStatementsParameter()
        // The caller's block runs before the request is built, so couplingId stays null when
        // nothing is set.
        parameter.parameterConfiguration()

        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("$baseUrl/accounts/${koronaAccountId}/pointsOfSale/${pointOfSaleId}/endOfDayStatements")
        // Ktor skips a null parameter value, so couplingId is left out of the query unless the
        // caller sets it.
        builder.parameter("couplingId", parameter.couplingId)
        builder.setBody(requestBody)

        val httpStatement = HttpStatement(
            builder = builder,
            client = httpClient
        )

        val httpResponse = httpStatement.execute()

        // Only 200 counts as success; any other status, including other 2xx codes, throws with the
        // response text attached.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }

        return httpResponse.body<List<AddOrUpdateResult>>()
    }

    @KoronaApiDsl
    class AddPointOfSaleEndOfDayStatementsParameter(
        var couplingId: String? = null
    )

}
