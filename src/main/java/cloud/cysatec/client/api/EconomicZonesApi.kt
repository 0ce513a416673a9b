/*
 * Client for an account's economic zone endpoints, built on a Ktor HttpClient. Each call builds
 * its URL from baseUrl and koronaAccountId, sends the request and accepts only status 200 before
 * decoding the body. The list query returns null on any other status. The add, update, delete and
 * single-get calls throw ApiClientException with the status and raw body text instead. Optional
 * query settings come from a lambda applied to a fresh parameter object, so callers set only the
 * fields they need.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.EconomicZone
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class EconomicZonesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String): CloudApi {
    /**
     * Gets a list of economic zones, or null if the request did not succeed
     *
     */
    suspend fun getEconomicZones(parameterConfiguration: GetEconomicZonesParameter.() -> Unit = {}): ResultList<EconomicZone>? {
        // The configuration lambda runs on a new instance whose fields all start as null, so
        // getEconomicZones { page = 2 } leaves every other field null.
        val parameter = GetEconomicZonesParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.get("${baseUrl}/accounts/${koronaAccountId}/economicZones") {
            // Ktor's parameter appends nothing for a null value, so unset fields are left out of
            // the query string; with only page = 2 set, the URL carries just page=2.
            parameter(key = "page", value = parameter.page)
            parameter(key = "size", value = parameter.size)
            parameter(key = "sort", value = parameter.sort)
            parameter(key = "revision", value = parameter.revision)
            parameter(key = "includeDeleted", value = parameter.includeDeleted)
            parameter(key = "number", value = parameter.number)

        }
        // Only exactly 200 counts as success, so other 2xx codes such as 204 also yield null here
        // rather than an exception.
        if(httpResponse.status != HttpStatusCode.OK){
            return null
        }
        return httpResponse.body<ResultList<EconomicZone>?>()
    }

    /**
     * Adds a list of economic zone
     *
     */
    suspend fun addEconomicZones(requestBody: List<EconomicZone>, parameterConfiguration: AddEconomicZonesParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val parameter = AddEconomicZonesParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.post("${baseUrl}/accounts/${koronaAccountId}/economicZones") {
            // Values are appended through toString, so a WriteModeEnum goes out as its constant
            // name, for example writeMode=ADD_OR_UPDATE.
            parameter(key = "upsert", value = parameter.upsert)
            parameter(key = "writeMode", value = parameter.writeMode)
            setBody(requestBody)
        }
        if(httpResponse.status != HttpStatusCode.OK){
            // The body text is read before throwing so the exception holds the server's error
            // response alongside the status code.
            throw ApiClientException("Api returned ${httpResponse.status.value}", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
        }
        return httpResponse.body<List<AddOrUpdateResult>>()
    }

    /**
     * Updates a list of economic zones
     *
     */
    suspend fun updateEconomicZones(requestBody: List<EconomicZone>): List<AddOrUpdateResult> {
        val httpResponse = httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/economicZones") {
            setBody(requestBody)
        }
        if(httpResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${httpResponse.status.value}", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
        }
        return httpResponse.body<List<AddOrUpdateResult>>()
    }

    /**
     * Deletes a list of economic zones
     *
     */
    suspend fun deleteEconomicZones(requestBody: List<EconomicZone>): List<AddOrUpdateResult> {
        // The zones to delete travel in the DELETE request's body, not in the URL.
        val httpResponse = httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/economicZones") {
            setBody(requestBody)
        }
        if(httpResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${httpResponse.status.value}", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
        }
        return httpResponse.body<List<AddOrUpdateResult>>()
    }

    /**
     * Get an individual economic zone by id
     *
     */
    suspend fun getEconomicZone(economicZoneId: String): EconomicZone {
        // The id becomes the last path segment, and this request sets no query parameters.
        val httpResponse = httpClient.get("${baseUrl}/accounts/${koronaAccountId}/economicZones/${economicZoneId}") {

        }
        if(httpResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${httpResponse.status.value}", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
        }
        return httpResponse.body<EconomicZone>()
    }

    /**
     * Every field is nullable, and a null field is never sent, so the defaults produce a request
     * with no query string.
     */
    data class GetEconomicZonesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * Both flags are optional query parameters; leaving them null sends neither.
     */
    data class AddEconomicZonesParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )



    /**
     * Each constant's name is the exact text sent as the writeMode query value.
     */
    enum class WriteModeEnum {
        DEFAULT,
ADD_OR_UPDATE,
ADD_OR_REPLACE
    }
}
