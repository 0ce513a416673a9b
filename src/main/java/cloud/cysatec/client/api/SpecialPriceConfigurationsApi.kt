/*
 * Wraps the special price configuration endpoints of one account in suspend functions that call
 * the server through the injected Ktor client. Each method builds its URL from baseUrl and
 * koronaAccountId, then adds query parameters or a request body. Optional query settings are
 * collected by applying the caller's lambda to a new parameter object, so callers set only the
 * fields they need. A status other than 200 counts as failure: the listing call returns null, and
 * every other call throws ApiClientException with the status and response text. On success, body()
 * decodes the response into the declared return type.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.SpecialPrice
import cloud.cysatec.model.SpecialPriceConfiguration
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class SpecialPriceConfigurationsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    suspend fun getSpecialPriceConfigurations(
        parameterConfiguration: GetSpecialPriceConfigurationsParameter.() -> Unit = {}
    ): ResultList<SpecialPriceConfiguration>? {
        // A new parameter object is built for each call. With the default empty lambda, every
        // field stays null.
        val param = GetSpecialPriceConfigurationsParameter().apply(parameterConfiguration)

        val response = this.httpClient.get {
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations")
            // Ktor's parameter() skips null values, so only fields the caller set reach the query
            // string. For example, setting only page = 2 yields ?page=2.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Unlike the other methods, a failed listing returns null instead of throwing, so the
        // caller never sees which status came back.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    suspend fun addSpecialPriceConfigurations(
        requestBody: List<SpecialPriceConfiguration>,
        parameterConfiguration: AddSpecialPriceConfigurationsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddSpecialPriceConfigurationsParameter().apply(parameterConfiguration)

        val response = this.httpClient.post {
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations")
            // upsert is marked deprecated in AddSpecialPriceConfigurationsParameter, and this
            // suppression keeps its use here from raising a compiler warning.
            @Suppress("DEPRECATION")
            parameter("upsert", param.upsert)
            // The enum is sent by its name, so WriteModeEnum.ADD_OR_UPDATE becomes
            // writeMode=ADD_OR_UPDATE.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        // Only exactly 200 counts as success, so a 201 or 204 also throws.
        if (response.status != HttpStatusCode.OK) {
            // The response text is read before throwing so that the exception carries the server's
            // error details.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateSpecialPriceConfigurations(requestBody: List<SpecialPriceConfiguration>): List<AddOrUpdateResult> {
        val response = this.httpClient.patch {
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun deleteSpecialPriceConfigurations(requestBody: List<SpecialPriceConfiguration>): List<AddOrUpdateResult> {
        // The configurations to delete are sent as the body of the DELETE request.
        val response = this.httpClient.delete {
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun getSpecialPriceConfiguration(specialPriceConfigurationId: String): SpecialPriceConfiguration {

        val response = this.httpClient.get {
            // The id is placed straight into the path, so it must not contain characters with URL
            // meaning, such as '/' or '?'.
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations/${specialPriceConfigurationId}")
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun getSpecialPrices(specialPriceConfigurationId: String): List<SpecialPrice> {

        val response = this.httpClient.get {
            // Fetches the prices nested under one configuration, not the configuration itself.
            url("${baseUrl}/accounts/${koronaAccountId}/specialPriceConfigurations/${specialPriceConfigurationId}/specialPrices")
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Every field is nullable, and a null field means its query parameter is left out.
     */
    data class GetSpecialPriceConfigurationsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    data class AddSpecialPriceConfigurationsParameter(
        @Deprecated("") var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    enum class WriteModeEnum() {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

}
