/*
 * Wraps a Ktor HttpClient to read and write time-tracking entities and time-tracking entries under
 * one account's path on a REST base URL. Each list or write call applies the caller's
 * configuration lambda to a fresh, all-null parameter object, copies its fields into query
 * parameters, executes the request and branches on the status. Only HTTP 200 yields a decoded
 * body: list reads return null on any other status, while writes and single-item reads throw
 * ApiClientException with the status and response text. No state is kept beyond the constructor
 * values, so calls need no particular order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.TimeTrackingEntity
import cloud.cysatec.model.TimeTrackingEntry
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * baseUrl and koronaAccountId are pasted into every request URL by string templates, so one
 * instance is bound to a single account.
 */
class TimeTrackingApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
    /**
     * Sent as the writeMode query parameter through toString, so the server receives the
     * constant's name, such as ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    suspend fun getTimeTrackingEntities(parameterConfiguration: (GetTimeTrackingEntitiesParameter.() -> Unit) = {}): ResultList<TimeTrackingEntity>? {
        // With the default empty lambda every field stays null, and Ktor's parameter skips null
        // values, so no query string is sent; getTimeTrackingEntities { page = 2; size = 50 }
        // sends only page=2&size=50.
        val param = TimeTrackingApi.GetTimeTrackingEntitiesParameter().apply(parameterConfiguration)
        val response = httpClient.prepareGet() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntities")
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }.execute()

        // Any non-200 status, 404 or 500 alike, becomes null and the body is dropped, so callers
        // cannot tell which error occurred.
        when(response.status) {
            HttpStatusCode.OK -> return response.body<ResultList<TimeTrackingEntity>?>()
            else -> {
                return null
            }
        }

    }

    /**
     * Fields are var so the configuration lambda can assign them on the instance it receives.
     */
    data class GetTimeTrackingEntitiesParameter(var page: Int? = null, var size: Int? = null, var sort: String? = null, var revision: Long? = null, var includeDeleted: Boolean? = null, var number: String? = null)

    /**
     * The whole list goes out as one POST body, and the server's per-item outcomes come back as a
     * list of AddOrUpdateResult.
     */
    suspend fun addTimeTrackingEntities(requestBody: List<TimeTrackingEntity>, parameterConfiguration: (AddTimeTrackingEntitiesParameter.() -> Unit) = {}): List<AddOrUpdateResult> {
        val param = TimeTrackingApi.AddTimeTrackingEntitiesParameter().apply(parameterConfiguration)
        val response = httpClient.preparePost() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntities")
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.execute()
        when(response.status) {
            HttpStatusCode.OK -> return response.body<List<AddOrUpdateResult>>()
            else -> {
                // The body text is read before throwing so that the server's error message travels
                // with the exception.
                throw ApiClientException("Api returned "+response.status.value, response.status, response.bodyAsText())
            }
        }
    }
    /**
     * upsert is deprecated but is still sent whenever it is set, even alongside writeMode.
     */
    data class AddTimeTrackingEntitiesParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

    /**
     * The ID is placed straight into the path, and unlike the list read, any non-200 status
     * throws.
     */
    suspend fun getTimeTrackingEntity(timeTrackingEntityId: String): TimeTrackingEntity {
        val response = httpClient.prepareGet() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntities/$timeTrackingEntityId")
        }.execute()
        when(response.status) {
            HttpStatusCode.OK -> return response.body<TimeTrackingEntity>()
            else -> {
                throw ApiClientException("Api returned "+response.status.value, response.status, response.bodyAsText())
            }
        }
    }
    suspend fun getTimeTrackingEntries(parameterConfiguration: (GetTimeTrackingEntriesParameter.() -> Unit) = {}): ResultList<TimeTrackingEntry>? {
        val param = TimeTrackingApi.GetTimeTrackingEntriesParameter().apply(parameterConfiguration)
        val response = httpClient.prepareGet() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntries")
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("timeTrackingEntity", param.timeTrackingEntity)
            parameter("cashier", param.cashier)
            parameter("organizationalUnit", param.organizationalUnit)
            // OffsetDateTime values are sent as their toString ISO-8601 text, including the
            // offset; either bound may be left null to keep the range open.
            parameter("minTimestamp", param.minTimestamp)
            parameter("maxTimestamp", param.maxTimestamp)
            parameter("includeDeleted", param.includeDeleted)
        }.execute()

        when(response.status) {
            HttpStatusCode.OK -> return response.body<ResultList<TimeTrackingEntry>?>()
            else -> {
                return null
            }
        }

    }

    data class GetTimeTrackingEntriesParameter(var page: Int? = null, var size: Int? = null, var sort: String? = null, var revision: Long? = null, var timeTrackingEntity: String? = null, var cashier: String? = null, var organizationalUnit: String? = null, var minTimestamp: java.time.OffsetDateTime? = null, var maxTimestamp: java.time.OffsetDateTime? = null, var includeDeleted: Boolean? = null)

    /**
     * Mirrors addTimeTrackingEntities for entries, with the same query parameters and error
     * handling.
     */
    suspend fun addTimeTrackingEntries(requestBody: List<TimeTrackingEntry>, parameterConfiguration: (AddTimeTrackingEntriesParameter.() -> Unit) = {}): List<AddOrUpdateResult> {
        val param = TimeTrackingApi.AddTimeTrackingEntriesParameter().apply(parameterConfiguration)
        val response = httpClient.preparePost() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntries")
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.execute()
        when(response.status) {
            HttpStatusCode.OK -> return response.body<List<AddOrUpdateResult>>()
            else -> {
                throw ApiClientException("Api returned "+response.status.value, response.status, response.bodyAsText())
            }
        }
    }
    data class AddTimeTrackingEntriesParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

    /**
     * Fetches one entry by ID and, like getTimeTrackingEntity, throws on any status other than
     * 200.
     */
    suspend fun getTimeTrackingEntry(timeTrackingEntryId: String): TimeTrackingEntry {
        val response = httpClient.prepareGet() {
            url("$baseUrl/accounts/$koronaAccountId/timeTrackingEntries/$timeTrackingEntryId")
        }.execute()
        when(response.status) {
            HttpStatusCode.OK -> return response.body<TimeTrackingEntry>()
            else -> {
                throw ApiClientException("Api returned "+response.status.value, response.status, response.bodyAsText())
            }
        }
    }
}
