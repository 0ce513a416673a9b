/*
 * Wraps the currency endpoints of one account in a remote REST API, using a Ktor HttpClient. Every
 * request URL is built from the base URL and account id fixed at construction. Optional query
 * values are gathered by applying a caller-supplied receiver lambda to a fresh parameter data
 * class. The list read returns null on any status other than 200. The write calls and the
 * single-item read throw ApiClientException instead, carrying the status and the raw response
 * text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Currency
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

class CurrenciesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Sent only as the writeMode query value, where Ktor's parameter() uses toString(), so the
     * enum name (for example ADD_OR_UPDATE) goes on the wire.
     */
    enum class WriteModeEnum() {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * Parameterobjekt für getCurrencies
     * @param page page (optional)
     * @param size size (optional)
     * @param sort sort (optional)
     * @param revision revision (optional)
     * @param includeDeleted include deleted (optional)
     * @param number number (optional)
     */
    data class GetCurrenciesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * Returns null if the API does not answer with 200 OK.
     */
    suspend fun getCurrencies(
        parameterConfiguration: GetCurrenciesParameter.() -> Unit = {}
    ): ResultList<Currency>?
    {
        // A new parameter object is built for each call and the lambda sets only the fields it
        // names; for example, getCurrencies { page = 2; size = 50 } leaves the other four fields
        // null.
        val localVariableConfig = GetCurrenciesParameter().apply(parameterConfiguration)

        return httpClient.get("$baseUrl/accounts/$koronaAccountId/currencies") {
            // parameter() skips null values, so only fields the caller set appear in the query
            // string.
            parameter("page", localVariableConfig.page)
            parameter("size", localVariableConfig.size)
            parameter("sort", localVariableConfig.sort)
            parameter("revision", localVariableConfig.revision)
            parameter("includeDeleted", localVariableConfig.includeDeleted)
            parameter("number", localVariableConfig.number)
        }.let { response ->
            when (response.status) {
                // Any other status, including other 2xx codes such as 204, falls to null, so
                // callers cannot tell an error from an empty answer.
                HttpStatusCode.OK -> response.body<ResultList<Currency>?>()
                else -> null
            }
        }
    }
    /**
     * Parameterobjekt für addCurrencies
     * @param upsert upsert (optional, deprecated)
     * @param writeMode writeMode (optional)
     */
    data class AddCurrenciesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    suspend fun addCurrencies(
        requestBody: List<Currency>,
        parameterConfiguration: AddCurrenciesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult>
    {
        // Same receiver-lambda pattern as getCurrencies, with both fields defaulting to null.
        val localVariableConfig = AddCurrenciesParameter().apply(parameterConfiguration)

        return httpClient.post("$baseUrl/accounts/$koronaAccountId/currencies") {
            // The deprecated upsert flag is still forwarded when set, and it can be sent together
            // with writeMode.
            parameter("upsert", localVariableConfig.upsert)
            parameter("writeMode", localVariableConfig.writeMode)
            setBody(requestBody)
        }.let { response->
            when (response.status) {
                // Unlike getCurrencies, a non-200 status throws, and bodyAsText() keeps the
                // server's message for the caller.
                HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
                else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
        }
    }
    /**
     * Sends the list with PATCH and no query parameters; the status handling matches
     * addCurrencies.
     */
    suspend fun updateCurrencies(
        requestBody: List<Currency>
    ): List<AddOrUpdateResult>
    {
        return httpClient.patch("$baseUrl/accounts/$koronaAccountId/currencies") {
            setBody(requestBody)
        }.let { response->
            when (response.status) {
                HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
                else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
        }
    }
    /**
     * Sends the currencies to delete as a request body on DELETE rather than as ids in the path.
     */
    suspend fun deleteCurrencies(
        requestBody: List<Currency>
    ): List<AddOrUpdateResult>
    {
        return httpClient.delete("$baseUrl/accounts/$koronaAccountId/currencies") {
            setBody(requestBody)
        }.let { response->
            when (response.status) {
                HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
                else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
        }
    }

    /**
     * Fetches one currency by its id placed as a path segment; unlike the list read, a missing or
     * failing entry throws instead of yielding null.
     */
    suspend fun getCurrency(
        currencyId: String
    ): Currency
    {
        return httpClient.get("$baseUrl/accounts/$koronaAccountId/currencies/$currencyId") {
        }.let { response->
            when (response.status) {
                HttpStatusCode.OK -> response.body<Currency>()
                else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
        }
    }
}
