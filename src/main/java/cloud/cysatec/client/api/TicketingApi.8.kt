package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.TicketDefinition
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Every request goes to baseUrl + "/accounts/" + koronaAccountId, so baseUrl should not end with
 * "/" or paths get a double slash.
 */
class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    /**
     * Delete an event.
     *
     * @param eventId - ID of the event to delete.
     */
    suspend fun deleteEvent(eventId: String): Unit {
        httpClient.delete {
            // eventId is put into the path exactly as given, so it must not contain "/", "?" or
            // "#".
            url("${baseUrl}/accounts/${koronaAccountId}/events/${eventId}")
        }
    }
    /**
     * Retrieve all ticket definitions available to a given account
     *
     * @param parameterConfiguration You can configure additional parameters by passing a lambda to the <code>parameterConfiguration</code> parameter.
     * @return [ResultList]<[TicketDefinition]>? - null if the response status is not 200 OK
     */
    suspend fun getTicketDefinitions(
        parameterConfiguration: (GetTicketDefinitionsParameter.() -> Unit) = {}
    ): ResultList<TicketDefinition>? {
        // An empty lambda leaves every option at its default.
        val parameters = GetTicketDefinitionsParameter().apply(parameterConfiguration)
        val response = httpClient.get {
            url("${baseUrl}/accounts/${koronaAccountId}/ticketDefinitions")
            // Ktor's parameter() skips null values, so options left unset never appear in the
            // query.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
        }
        // Only 200 counts as success; any other status, including other 2xx codes, returns null
        // without reading the body.
        if (response.status == HttpStatusCode.OK)
            return response.body<ResultList<TicketDefinition>?>()
        else
            return null
    }
    /**
     * Add or update ticket definitions
     *
     * @param requestBody
     * @param parameterConfiguration You can configure additional parameters by passing a lambda to the <code>parameterConfiguration</code> parameter.
     * @return 200 - add definitions responses
     * @throws ApiClientException Thrown if the response status is not 200 OK.
     */
    suspend fun addTicketDefinitions(
        requestBody: List<TicketDefinition>,
        parameterConfiguration: (AddTicketDefinitionsParameter.() -> Unit)
    ): List<AddOrUpdateResult> {

        // Unlike the GET, this lambda has no default, so callers must pass one, even {}.
        val parameters = AddTicketDefinitionsParameter().apply(parameterConfiguration)
        val response = httpClient.post {
            setBody(requestBody)
            url("${baseUrl}/accounts/${koronaAccountId}/ticketDefinitions")
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            }
        // Any status other than 200 throws, carrying the status and the raw response text.
        if (response.status == HttpStatusCode.OK)
            return response.body<List<AddOrUpdateResult>>()
        else
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
