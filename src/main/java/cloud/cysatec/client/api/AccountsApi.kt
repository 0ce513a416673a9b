package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Account
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Client for the accounts endpoints. Every URL is built as baseUrl/accounts/koronaAccountId/...,
 * so one instance is bound to a single account scope.
 */
class AccountsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    /**
     * The fields are mutable so callers set only the query values they need inside the getAccounts
     * configuration block. A field left null is not sent.
     */
    data class GetAccountsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null
    )

    /**
    * /accounts/{koronaAccountId}/accounts
    * Retrieves a list of accounts.
    * @param parameterConfiguration sets the page, size, sort, revision and includeDeleted query parameters
    * @return [ResultList<Account>], or null if the api does not answer with OK
    */
    suspend fun getAccounts(parameterConfiguration: (GetAccountsParameter.() -> Unit) = {}): ResultList<Account>? {
        // The block runs on a fresh instance for each call, so settings never carry over between
        // requests.
        val param = GetAccountsParameter().apply(parameterConfiguration)

        val response = httpClient.request{
            url("$baseUrl/accounts/$koronaAccountId/accounts")
            // Ktor's parameter() skips null values, so any field left unset is left out of the
            // query string. For example, { page = 2; size = 50 } sends only ?page=2&size=50.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            method = HttpMethod.Get
        }
        // Unlike the other calls, a non-OK status here returns null instead of throwing
        // ApiClientException. Any status other than 200, including other 2xx codes, counts as a
        // failure.
        if(response.status != HttpStatusCode.OK)
            return null
        return response.body<ResultList<Account>?>()
    }

    enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }
    /**
     * Holds the query flags for addAccounts. If both upsert and writeMode are set, both are sent.
     * A field left null is not sent.
     */
    data class AddAccountsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
    * /accounts/{koronaAccountId}/accounts
    * Adds a list of accounts.
    * @param requestBody An array of accounts.
    * @param parameterConfiguration sets the upsert and writeMode query parameters
    * @return [kotlin.collections.List<AddOrUpdateResult>]
    */
    @Suppress("UNCHECKED_CAST")
    suspend fun addAccounts(requestBody: List<Account>, parameterConfiguration: (AddAccountsParameter.() -> Unit) = {}): kotlin.collections.List<AddOrUpdateResult> {
        val param = AddAccountsParameter().apply(parameterConfiguration)

        val response = httpClient.request{
            this.method = HttpMethod.Post
            url("$baseUrl/accounts/$koronaAccountId/accounts")
            parameter("upsert", param.upsert)
            // The enum is sent by its constant name, for example writeMode=ADD_OR_UPDATE.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK)
            // The body is read as text before throwing so the server's error payload goes with the
            // exception. Any status other than 200 throws.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    /**
    * /accounts/{koronaAccountId}/accounts
    * Update a list of accounts.
    * @param requestBody
    * @return [kotlin.collections.List<AddOrUpdateResult>]
    */
    suspend fun updateAccounts(requestBody: List<Account>): kotlin.collections.List<AddOrUpdateResult> {
        val response = httpClient.request{
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/accounts")
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    /**
    * /accounts/{koronaAccountId}/accounts
    * Delete a list of accounts.
    * @param requestBody
    * @return [kotlin.collections.List<AddOrUpdateResult>]
    */
    suspend fun deleteAccounts(requestBody: kotlin.collections.List<Account>): kotlin.collections.List<AddOrUpdateResult> {
        val response = httpClient.request{
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/accounts")
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    /**
    * /accounts/{koronaAccountId}/accounts/{accountId}
    * Retrieves a individual account by identifier.
    * @param accountId A unique identifier representing the Account
    * @return [Account]
    */
    suspend fun getAccount(accountId: String): Account {
        val response = httpClient.request{
            url("$baseUrl/accounts/$koronaAccountId/accounts/$accountId")
            method = HttpMethod.Get
        }
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<Account>()
    }

    /**
    * /accounts/{koronaAccountId}/accounts/{accountId}
    * Update an individual account.
    * @param accountId A unique identifier representing the Account
    * @param requestBody
    */
    suspend fun updateAccount(accountId: String, requestBody: Account) {
        val response = httpClient.request{
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/accounts/$accountId")
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
    * /accounts/{koronaAccountId}/accounts/{accountId}
    * Delete an individual account.
    * @param accountId A unique identifier representing the Account
    */
    suspend fun deleteAccount(accountId: String) {
        val response = httpClient.request{
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/accounts/$accountId")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
