package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.EntryGate
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

public class TicketingApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    suspend fun deleteEntryGates(requestBody: List<EntryGate>): List<AddOrUpdateResult> {
        // The gates to delete are sent in the DELETE request body, not in the URL.
        val response = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/entryGates") {
            setBody(requestBody)
        }

        // Only 200 counts as success; any other status, even another 2xx, throws with the raw
        // response text so callers can see the server's message.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    suspend fun getEntryGate(entryGateId: String): EntryGate {
        val response = httpClient.get("$baseUrl/accounts/${koronaAccountId}/entryGates/${entryGateId}")

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<EntryGate>()
    }

}
