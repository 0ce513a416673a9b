/*
 * Wraps one account's receipt layout configuration endpoints in suspend calls over a supplied Ktor
 * HttpClient. Each call builds its URL from baseUrl and koronaAccountId, sends optional settings
 * as query parameters filled by a configuration lambda, and decodes the response body into the
 * result type. Collection calls work on lists of configurations, while the rest address one
 * configuration by id. Failure handling differs: the list read returns null, and every other call
 * throws ApiClientException carrying the status and the response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ReceiptLayoutConfiguration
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
import io.ktor.http.isSuccess

/**
 * Every request from one instance targets the same base URL and account, since both are fixed at
 * construction.
 */
class ReceiptLayoutConfigurationsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    // Returns null when the API does not answer with 200 OK.
    suspend fun getReceiptLayoutConfigurations (parameterConfiguration: GetReceiptLayoutConfigurationsParameter.() -> Unit = {}): ResultList<ReceiptLayoutConfiguration>? {
        // A fresh parameter object is made per call and the lambda mutates it; with the default
        // empty lambda all fields stay null and no query parameters are sent.
        val param = GetReceiptLayoutConfigurationsParameter()
        parameterConfiguration(param)

        val response = httpClient.get("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations") {
            // null values are skipped by parameter()
            parameter("page", param.page)
            // For example, getReceiptLayoutConfigurations { page = 2; size = 50 } sends only
            // page=2 and size=50.
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Any other status, including another 2xx such as 204, gives null without reading the
        // body.
        if (response.status != HttpStatusCode.OK) return null
        return response.body()
    }

    /**
     * Fields are var so the receiver lambda passed to the get call can assign them.
     */
    data class GetReceiptLayoutConfigurationsParameter (
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    suspend fun addReceiptLayoutConfigurations (requestBody: List<ReceiptLayoutConfiguration>, parameterConfiguration: AddReceiptLayoutConfigurationsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val param = AddReceiptLayoutConfigurationsParameter()
        parameterConfiguration(param)

        val response = httpClient.post("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations") {
            // Either or both of upsert and writeMode may be set; whichever is null is left out of
            // the query.
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)

            setBody(requestBody)
        }
        // Only exactly 200 counts as success here; the body text is read before throwing so the
        // exception carries the server's message.
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    data class AddReceiptLayoutConfigurationsParameter (
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * Passed to parameter(), a constant is sent as its name, e.g. writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
    }

    suspend fun updateReceiptLayoutConfigurations (requestBody: List<ReceiptLayoutConfiguration>): List<AddOrUpdateResult> {
        val response = httpClient.patch("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    suspend fun deleteReceiptLayoutConfigurations (requestBody: List<ReceiptLayoutConfiguration>): List<AddOrUpdateResult> {
        val response = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    /**
     * The id is inserted into the path as given, and only exactly 200 is accepted before decoding
     * one configuration.
     */
    suspend fun getReceiptLayoutConfiguration (receiptLayoutConfigurationId: String): ReceiptLayoutConfiguration {
        val response = httpClient.get("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations/${receiptLayoutConfigurationId}") {
        }
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    // Any status outside 2xx throws ApiClientException.
    suspend fun updateReceiptLayoutConfiguration (receiptLayoutConfigurationId: String, requestBody: ReceiptLayoutConfiguration): Unit {
        val response = httpClient.patch("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations/${receiptLayoutConfigurationId}") {
            setBody(requestBody)
        }
        // Unlike the collection calls, any 2xx status is accepted here and the response body is
        // never read on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    // Any status outside 2xx throws ApiClientException.
    suspend fun deleteReceiptLayoutConfiguration (receiptLayoutConfigurationId: String): Unit {
        val response = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/receiptLayoutConfigurations/${receiptLayoutConfigurationId}") {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
