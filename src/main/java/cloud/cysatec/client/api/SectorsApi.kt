/*
 * Wraps the sector endpoints of an account-scoped REST API in suspend functions over a shared Ktor
 * HttpClient. Each call builds its URL from the base URL and account id given at construction,
 * then prepares and executes one request. The body is decoded only on status 200. Listing is
 * lenient and returns null on any other status, while add, update, delete and single fetch throw
 * ApiClientException with the status and response text. Optional query values are collected in
 * small parameter holders, which the caller fills through a configuration lambda.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Sector
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class SectorsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {


data class GetSectorsParameter(
    var page: Int? = null,
    var size: Int? = null,
    var sort: String? = null,
    var revision: Long? = null,
    var includeDeleted: Boolean? = null,
    var number: String? = null
)

/**
 * The lambda runs on a fresh holder, so fields left unset stay null. Ktor's parameter() skips null
 * values. For example, getSectors { page = 2; size = 50 } sends only ?page=2&size=50.
 */
suspend fun getSectors(parameterConfiguration: (GetSectorsParameter).() -> Unit = {}): ResultList<Sector>? {
    val params = GetSectorsParameter().apply(parameterConfiguration)
    val url = "${baseUrl}/accounts/${koronaAccountId}/sectors"
    val statement = httpClient.prepareRequest {
        url(url)
        parameter("page", params.page)
        parameter("size", params.size)
        parameter("sort", params.sort)
        parameter("revision", params.revision)
        parameter("includeDeleted", params.includeDeleted)
        parameter("number", params.number)
        method = HttpMethod.Get
    }

    val response = statement.execute()
    // Any status other than 200 yields null, including other 2xx codes, and the error body is
    // never read. Callers cannot tell an empty result from a failed request.
    return when (response.status) {
        HttpStatusCode.OK -> response.body()
        else -> return null
    }
}

/**
 * Both fields are sent as query parameters and are omitted when null. An enum value is sent by its
 * name, e.g. writeMode=ADD_OR_UPDATE.
 */
data class AddSectorsParameter(
    @Deprecated("")
    var upsert: Boolean? = null,
    var writeMode: WriteModeEnum? = null
)

suspend fun addSectors(requestBody: List<Sector>, parameterConfiguration: (AddSectorsParameter).() -> Unit = {}): List<AddOrUpdateResult> {
    val params = AddSectorsParameter().apply(parameterConfiguration)
    val url = "${baseUrl}/accounts/${koronaAccountId}/sectors"
    val statement = httpClient.prepareRequest {
        method = HttpMethod.Post
        url(url)
        parameter("upsert", params.upsert)
        parameter("writeMode", params.writeMode)
        setBody(requestBody)
    }

    val response = statement.execute()
    // Unlike getSectors, a non-200 status throws. The response text is read first, so the
    // exception carries the server's error body.
    return when (response.status) {
        HttpStatusCode.OK -> response.body()
        else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}

suspend fun updateSectors(requestBody: List<Sector>): List<AddOrUpdateResult> {
    val url = "${baseUrl}/accounts/${koronaAccountId}/sectors"
    val statement = httpClient.prepareRequest {
        method = HttpMethod.Patch
        url(url)
        setBody(requestBody)
    }

    val response = statement.execute()
    return when (response.status) {
        HttpStatusCode.OK -> response.body()
        else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}

/**
 * The sectors to remove travel in the body of the DELETE request, not in the path. One result is
 * decoded per returned entry.
 */
suspend fun deleteSectors(requestBody: List<Sector>): List<AddOrUpdateResult> {
    val url = "${baseUrl}/accounts/${koronaAccountId}/sectors"
    val statement = httpClient.prepareRequest {
        method = HttpMethod.Delete
        url(url)
        setBody(requestBody)
    }

    val response = statement.execute()
    return when (response.status) {
        HttpStatusCode.OK -> response.body()
        else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}

/**
 * The id is placed directly into the path after /sectors/. A non-200 status throws, so this never
 * returns null.
 */
suspend fun getSector(sectorId: String): Sector {
    val url = "${baseUrl}/accounts/${koronaAccountId}/sectors/${sectorId}"
    val statement = httpClient.prepareRequest {
        url(url)
        method = HttpMethod.Get
    }

    val response = statement.execute()
    return when (response.status) {
        HttpStatusCode.OK -> response.body()
        else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}

enum class WriteModeEnum {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE
}
}
