package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Event
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Adds events to the account.
     * @return List<AddOrUpdateResult>
     * @throws ApiClientException if the API returns a not OK status code
     */
    suspend fun addEvents(
        requestBody: List<Event>,
        parameterConfiguration: AddEventsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddEventsParameter().apply(parameterConfiguration)

        val endpoint = "/accounts/$koronaAccountId/events"
        // The URL is built by plain concatenation, so baseUrl should not end with "/" or the path
        // gets a double slash.
        val uri = baseUrl + endpoint

        val response: HttpResponse = httpClient.post {
            url(uri)
            // Ktor leaves out a query parameter whose value is null, so options left unset are not
            // sent.
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Only exactly 200 counts as success. Any other status, including other 2xx codes, throws
        // with the response body text attached.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body()
    }

    /**
     * Fetches a list of events from the account.
     *
     * @return ResultList<Event>?, or null if the API returns a not OK status code
     */
    suspend fun getEvents(
        parameterConfiguration: GetEventsParameter.() -> Unit = {}
    ): ResultList<Event>? {
        val param = GetEventsParameter().apply(parameterConfiguration)

        val endpoint = "/accounts/$koronaAccountId/events"
        val uri = baseUrl + endpoint

        val response: HttpResponse = httpClient.get {
            url(uri)
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minStartTime", param.minStartTime)
            parameter("maxStartTime", param.maxStartTime)
        }

        // Unlike addEvents, every status other than 200 yields null instead of throwing, and the
        // error body is not read.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> null
        }
    }
}
