package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Attendance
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

    /**
     * The default lambda builds and discards its own instance, so the receiver keeps all its
     * default values.
     */
    suspend fun getAttendances(parameterConfiguration: GetAttendancesParameter.() -> Unit = { GetAttendancesParameter() }): ResultList<Attendance>? {
        val params = GetAttendancesParameter().apply(parameterConfiguration)

        val httpResponse: HttpResponse =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/attendances") {
                // Ktor's parameter skips null values, so unset fields are left out of the query.
                parameter("page", params.page)
                parameter("size", params.size)
                parameter("sort", params.sort)
                parameter("revision", params.revision)
                parameter("includeDeleted", params.includeDeleted)
            }

        // Only 200 counts as success; any other status, even another 2xx, returns null instead of
        // throwing.
        return if (httpResponse.status == HttpStatusCode.OK)
            httpResponse.body()
        else
            null
    }

    suspend fun addOrUpdateAttendances(requestBody: List<Attendance>): List<AddOrUpdateResult> {
        val httpResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/attendances") {
            setBody(requestBody)
        }
        // Any status but 200 throws, carrying the response text.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException(
                message = "Api returned ${httpResponse.status.value}",
                httpStatusCode = httpResponse.status,
                body = httpResponse.bodyAsText()
            )
        }

        return httpResponse.body()
    }

}
