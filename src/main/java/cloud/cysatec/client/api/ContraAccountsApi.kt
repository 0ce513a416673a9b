/*
 * Wraps the contra-account endpoints of a remote REST API as suspend functions on a shared Ktor
 * HttpClient. Every request targets a URL built from baseUrl and koronaAccountId, and
 * single-record calls append a contra-account id to it. Optional query settings come from running
 * a caller-supplied lambda against a fresh parameter data class before the request is built.
 * Failures surface in two ways: the list read returns null on any status other than 200, while
 * every other call throws ApiClientException carrying the status and the response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ContraAccount
import cloud.cysatec.model.ResultList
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
import io.ktor.http.isSuccess

/**
 * The client, account id and base URL are fixed at construction, so one instance serves exactly
 * one account.
 */
class ContraAccountsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    suspend fun getContraAccounts(
        parameterConfiguration: GetContraAccountsParameter.() -> Unit = {},
    ): ResultList<ContraAccount>? {
        val parameters = GetContraAccountsParameter()
        // The lambda receives the new instance as its receiver, so a call like getContraAccounts {
        // page = 2; size = 50 } sets only those two fields and leaves the rest null.
        parameterConfiguration.invoke(parameters)
        val response = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/contraAccounts")
            // Ktor's parameter skips null values, so only the fields the caller set appear in the
            // query string; with page = 2 alone, the URL ends in ?page=2.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
        }
        // Only 200 yields a decoded body; any other status, including other 2xx codes, gives null,
        // and the error body is not read.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> null
        }
    }

    data class GetContraAccountsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    suspend fun addContraAccounts(
        requestBody: List<ContraAccount>,
        parameterConfiguration: AddContraAccountsParameter.() -> Unit = {},
    ): List<AddOrUpdateResult> {
        val parameters = AddContraAccountsParameter()
        parameterConfiguration.invoke(parameters)
        val response = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/contraAccounts")
            // A set writeMode is sent as its enum name, for example writeMode=ADD_OR_UPDATE, and
            // both fields may be sent together.
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }
        // Batch writes accept only 200 and then decode a result list; any other status, even 204,
        // throws with the server's body text.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    data class AddContraAccountsParameter(
        @Deprecated("") var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
    }

    /**
     * Sends the list as the PATCH body to the collection URL, and success follows the same
     * 200-only rule as addContraAccounts.
     */
    suspend fun updateContraAccounts(requestBody: List<ContraAccount>): List<AddOrUpdateResult> {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/contraAccounts")
            setBody(requestBody)
        }
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Sends the records to delete in the body of a DELETE to the collection URL rather than in the
     * path; results are decoded only on 200.
     */
    suspend fun deleteContraAccounts(requestBody: List<ContraAccount>): List<AddOrUpdateResult> {
        val response = httpClient.delete {
            url("$baseUrl/accounts/$koronaAccountId/contraAccounts")
            setBody(requestBody)
        }
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun getContraAccount(contraAccountId: String): ContraAccount {
        // contraAccountId is inserted into the path exactly as given.
        val response = httpClient.get { url("$baseUrl/accounts/$koronaAccountId/contraAccounts/$contraAccountId") }
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun updateContraAccount(
        contraAccountId: String,
        requestBody: ContraAccount,
    ) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/contraAccounts/$contraAccountId")
            setBody(requestBody)
        }
        // Unlike the batch calls, any 2xx status counts as success here, and no response body is
        // decoded.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * As with updateContraAccount, any status outside 2xx throws.
     */
    suspend fun deleteContraAccount(contraAccountId: String) {
        val response = httpClient.delete { url("$baseUrl/accounts/$koronaAccountId/contraAccounts/$contraAccountId") }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
