package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CreationTask
import cloud.cysatec.model.EntryGate
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    suspend fun addCreationTask(
        requestBody: CreationTask
    ): AddOrUpdateResult {
        val url = "$baseUrl/accounts/$koronaAccountId/ticketCreation"
        val result = httpClient.post(url) {
            setBody(requestBody)
        }
        // Any status other than 200 throws, including other 2xx codes; the response text is read
        // first so the exception carries the server's error body.
        if (result.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${result.status.value}", result.status, result.bodyAsText())
        }

        return result.body()
    }

    suspend fun getEntryGates(
        parameterConfiguration: GetEntryGatesParameter.() -> Unit = {}
    ): ResultList<EntryGate>? {
        // With the default empty block, every field stays null and no filter or paging parameter
        // is sent.
        val parameters = GetEntryGatesParameter().also(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/entryGates"
        val result: HttpResponse = httpClient.get(url) {
            // Ktor's parameter() skips null values, so fields left unset in GetEntryGatesParameter
            // are omitted from the query.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
        }
        // Unlike addCreationTask, a non-200 status returns null rather than throwing, so the
        // caller never sees the status or body.
        if (result.status != HttpStatusCode.OK) {
            return null
        }
        return result.body()
    }

    class GetEntryGatesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: List<String>? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

}
