package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Attendance
import cloud.cysatec.model.CreationTask
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    suspend fun getAttendance(attendanceId: String): Attendance {
        val response =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/attendances/$attendanceId")
        // Only 200 counts as success; any other status, even another 2xx, throws with the status
        // and the raw body text.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        val result = response.body<Attendance>()
        return result
    }

    suspend fun cancelAttendance(attendanceId: String) {
        httpClient.delete("$baseUrl/accounts/$koronaAccountId/attendances/$attendanceId")
    }

    // Returns null when the API answers with anything other than 200 OK.
    suspend fun getCreationTasks(parameterConfiguration: GetCreationTasksParameter.() -> Unit = {}): ResultList<CreationTask>? {
        // Each call builds a fresh parameter object, and the lambda fills it in; the default empty
        // lambda sends the request with no filters.
        val getCreationTasksParameter = GetCreationTasksParameter()
        getCreationTasksParameter.parameterConfiguration()
        val response =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/ticketCreation") {
                // Ktor's parameter() skips null values, so any filter left unset is not sent at
                // all.
                parameter("creationTimeFrom", getCreationTasksParameter.creationTimeFrom)

                parameter("creationTimeTo", getCreationTasksParameter.creationTimeTo)

                parameter("statuses", getCreationTasksParameter.statuses)
            }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        val result = response.body<ResultList<CreationTask>?>()
        return result
    }
}
