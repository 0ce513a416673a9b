package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.EntryGate
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

/**
 * URLs are built by plain string concatenation of baseUrl and the account id, so a baseUrl ending
 * in "/" yields a double slash.
 */
class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    suspend fun addEntryGates(
        requestBody: kotlin.collections.List<EntryGate>,
        parameterConfiguration: AddEntryGatesParameter.() -> Unit = {}
    ): kotlin.collections.List<AddOrUpdateResult> {
        val params = AddEntryGatesParameter().apply(parameterConfiguration)
        // Sending the list and decoding the result both rely on a content-negotiation converter
        // installed on httpClient.
        val requestConfig: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Post
            url("$baseUrl/accounts/$koronaAccountId/entryGates")
            // null parameters are skipped by Ktor
            parameter("upsert", params.upsert)
            parameter("writeMode", params.writeMode)
            setBody(requestBody)
            method = HttpMethod.Post
        }
        val response = httpClient.request(requestConfig)

        // Only an exact 200 counts as success. Any other status, including other 2xx codes, throws
        // with the response text attached.
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else {
            response.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    /**
     * Same path as addEntryGates, but sent as PATCH with no query parameters.
     */
    suspend fun updateEntryGates(
        requestBody: kotlin.collections.List<EntryGate>
    ): kotlin.collections.List<AddOrUpdateResult> {
        val requestConfig: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/entryGates")
            setBody(requestBody)
            method = HttpMethod.Patch
        }
        val response = httpClient.request(requestConfig)

        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else {
            response.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }
}
