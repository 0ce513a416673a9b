/*
 * Sends a batch of messages to one account's messages endpoint through the given Ktor client, and
 * returns the decoded per-item results on success or throws ApiClientException.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Message
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class MessagesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {
    suspend fun addMessages(requestBody: List<Message>): List<AddOrUpdateResult> {
        val httpResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/messages") {
            setBody(requestBody)
        }

        // Only 200 counts as success; any other status throws, including other 2xx codes.
        return if (httpResponse.status == HttpStatusCode.OK) {
            httpResponse.body()
        } else {
            // Keeps the status and the raw response text for the caller to inspect.
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }
}
