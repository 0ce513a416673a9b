package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.TicketDefinition
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

// Ticket definition calls: each sends a list body and maps the reply to the list of
// results, or to an ApiClientException when the status is not OK.
public class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
     /**
     * Updates a list with ticket definitions that already exist on the account.
     * The list of ticket definitions where the ID is already defined in the account.
     * @param requestBody 
     * @return list of AddOrUpdateResult
     */
    @JvmSuppressWildcards
    public suspend fun updateTicketDefinitions(requestBody: kotlin.collections.List<TicketDefinition>): kotlin.collections.List<AddOrUpdateResult>  {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/ticketDefinitions") {
            setBody(requestBody)
        }
        // Only 200 counts as success, so any other code, including 201 or 204, throws instead of
        // decoding.
        if (response.status != HttpStatusCode.OK) {
            // Holds only the numeric code, such as "Api returned 404".
            val reason = "Api returned ${response.status.value}"
            // The raw body is read as text before throwing, so the caller gets the server's error
            // detail undecoded.
            val bodyAsText = response.bodyAsText()
            throw ApiClientException(reason, response.status, bodyAsText)
        }
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }
 
    /**
     * Removes a list of ticket definitions on the existing account. You can select what you want to delete by including the ID that was created by the server when the entity was originally created. 
     * The list of ticket definitions that you want to delete. Must include the existing server ID to identify the object.
     * @param requestBody 
     * @return list of AddOrUpdateResult
     */
    @JvmSuppressWildcards
    public suspend fun deleteTicketDefinitions(requestBody: kotlin.collections.List<TicketDefinition>): kotlin.collections.List<AddOrUpdateResult>  {
        // DELETE carries a JSON list body here; each entry must hold the server ID it was created
        // with, or nothing identifies what to remove.
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/ticketDefinitions") {
            setBody(requestBody)
        }
        // Same status rule as the update call.
        if (response.status != HttpStatusCode.OK) {
            val reason = "Api returned ${response.status.value}"
            val bodyAsText = response.bodyAsText()
            throw ApiClientException(reason, response.status, bodyAsText)
        }
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

}
