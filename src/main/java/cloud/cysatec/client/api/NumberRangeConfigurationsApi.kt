/*
 * Wraps one account's number range configuration endpoints as suspend calls on a shared Ktor
 * HttpClient, each URL built from baseUrl plus the account id. Optional query values come from
 * running a caller lambda on a fresh parameter data class, and are then copied onto the request. A
 * 200 OK body is decoded into the return type. On any other status the list read returns null,
 * while the write calls and the single read throw ApiClientException with the status and raw body
 * text. Calls share no state beyond the three constructor values.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.NumberRangeConfiguration
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class NumberRangeConfigurationsApi(
        private val httpClient: HttpClient,
        private val koronaAccountId: String,
        private val baseUrl: String
) : CloudApi {
    suspend fun getNumberRangeConfigurations(parameterConfiguration: GetNumberRangeConfigurationsParameter.() -> Unit = {}): ResultList<NumberRangeConfiguration>?{
        val parameter = GetNumberRangeConfigurationsParameter()
        // The lambda runs with the new parameter object as receiver, so a call such as
        // getNumberRangeConfigurations { page = 2; size = 50 } sets only those fields and leaves
        // the rest null.
        parameter.parameterConfiguration()

        var apiResponse: ResultList<NumberRangeConfiguration>? = null

        val urlString = "$baseUrl/accounts/$koronaAccountId/numberRangeConfigurations"
        val response = httpClient.request(urlString) {
            // Ktor's parameter skips null values, so with only page 2 and size 50 set, the URL
            // ends in numberRangeConfigurations?page=2&size=50.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            method = HttpMethod.Get
        }

        // Any status other than 200 OK, error statuses included, yields null rather than an
        // exception.
        if (response.status == HttpStatusCode.OK) {
            apiResponse = response.body()
        }
        return apiResponse
    }

    data class GetNumberRangeConfigurationsParameter (
            var page: Int? = null,
            var size: Int? = null,
            var sort: String? = null,
            var revision: Long? = null,
            var includeDeleted: Boolean? = null
    )

    suspend fun addNumberRangeConfigurations(requestBody: List<NumberRangeConfiguration>, parameterConfiguration: AddNumberRangeConfigurationsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val parameter = AddNumberRangeConfigurationsParameter()
        parameter.parameterConfiguration()

        val urlString = "$baseUrl/accounts/$koronaAccountId/numberRangeConfigurations"
        val response = httpClient.request(urlString) {
            method = HttpMethod.Post
            parameter("upsert", parameter.upsert)
            // The enum is sent by its name, for example writeMode=ADD_OR_UPDATE, and upsert is
            // still added whenever it is set, whatever writeMode holds.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }

        // The error body is read as text so that ApiClientException keeps the server's message
        // next to the status code.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    data class AddNumberRangeConfigurationsParameter (
            @Deprecated("")
            var upsert: Boolean? = null,
            var writeMode: WriteModeEnum? = null
    )

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * Sends the list as a PATCH to the same collection URL that the add call uses, with no query
     * parameters.
     */
    suspend fun updateNumberRangeConfigurations(requestBody: List<NumberRangeConfiguration>): List<AddOrUpdateResult> {
        val urlString = "$baseUrl/accounts/$koronaAccountId/numberRangeConfigurations"
        val response = httpClient.request(urlString) {
            method = HttpMethod.Patch
            setBody(requestBody)
        }

        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun getNumberRangeConfiguration(numberRangeConfigurationId: String): NumberRangeConfiguration {
        val urlString = "$baseUrl/accounts/$koronaAccountId/numberRangeConfigurations/$numberRangeConfigurationId"
        val response = httpClient.request(urlString) {
            method = HttpMethod.Get
        }

        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
}
