/*
 * Wraps the REST endpoints for an account's cashiers under
 * baseUrl/accounts/koronaAccountId/cashiers, one suspend function per operation over a shared Ktor
 * HttpClient. Optional query values are gathered by running the caller's lambda on a fresh
 * parameter object, then copied onto the request. List reads return null on failure, while every
 * other call throws ApiClientException carrying the status and raw response text. Calls keep no
 * state between them, so they may run in any order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Cashier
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
 * The account id and base URL are fixed per instance, so every request from one instance targets
 * the same account.
 */
class CashiersApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    /**
     * All fields default to null, and Ktor's parameter() adds nothing for a null value, so only
     * the fields the caller sets reach the query string.
     */
    data class GetCashiersParameter(var page: Int? = null, var size: Int? = null, var sort: String? = null, var revision: Long? = null, var includeDeleted: Boolean? = null, var displayCashierCredentials: DisplayCashierCredentialsEnum? = null, var number: String? = null, var cashierNumberOrganizationalUnit: String? = null)

    suspend fun getCashiers(parameterConfiguration : (GetCashiersParameter.() -> Unit) = {}): ResultList<Cashier>? {
        // For example, getCashiers { page = 2; size = 50 } sends only page=2 and size=50.
        val param = GetCashiersParameter().apply(parameterConfiguration)

        return httpClient.get("$baseUrl/accounts/$koronaAccountId/cashiers") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // An enum value is sent by its toString, which is its constant name, such as HASH.
            parameter("displayCashierCredentials", param.displayCashierCredentials)
            parameter("number", param.number)
            parameter("cashierNumberOrganizationalUnit", param.cashierNumberOrganizationalUnit)
        }.let { when(it.status) {
            // Only an exact 200 is decoded; any other status, whether another 2xx or an error,
            // yields null instead of an exception, so callers cannot tell failure from an empty
            // answer.
            HttpStatusCode.OK -> it.body<ResultList<Cashier>?>()
        else -> null
        } }
    }

    @Suppress("DEPRECATION")
    data class AddCashiersParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

    suspend fun addCashiers(requestBody: List<Cashier>, parameterConfiguration : (AddCashiersParameter.() -> Unit) = {}): List<AddOrUpdateResult> {
        val param = AddCashiersParameter().apply(parameterConfiguration)

        return httpClient.post("$baseUrl/accounts/$koronaAccountId/cashiers") {
            parameter("upsert", param.upsert)
            // Both values are sent if the caller sets both.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.let { when(it.status) {
            // An exact 200 is required here, so a 201 or 204 throws just as an error status would,
            // and the exception holds the body read as text.
            HttpStatusCode.OK -> it.body<List<AddOrUpdateResult>>()
        else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
        } }
    }


    suspend fun updateCashiers(requestBody: List<Cashier>): List<AddOrUpdateResult> {

        // The whole list goes in one PATCH body, and the result list comes back from the server
        // for that batch.
        return httpClient.patch("$baseUrl/accounts/$koronaAccountId/cashiers") {
            setBody(requestBody)
        }.let { when(it.status) {
            HttpStatusCode.OK -> it.body<List<AddOrUpdateResult>>()
        else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
        } }
    }


    suspend fun deleteCashiers(requestBody: List<Cashier>): List<AddOrUpdateResult> {

        // This DELETE carries the cashier list as a request body rather than ids in the path.
        return httpClient.delete("$baseUrl/accounts/$koronaAccountId/cashiers") {
            setBody(requestBody)
        }.let { when(it.status) {
            HttpStatusCode.OK -> it.body<List<AddOrUpdateResult>>()
        else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
        } }
    }

    data class GetCashierParameter(var displayCashierCredentials: DisplayCashierCredentialsEnum? = null)

    suspend fun getCashier(cashierId: String, parameterConfiguration : (GetCashierParameter.() -> Unit) = {}): Cashier {
        val param = GetCashierParameter().apply(parameterConfiguration)

        return httpClient.get("$baseUrl/accounts/$koronaAccountId/cashiers/$cashierId") {
            parameter("displayCashierCredentials", param.displayCashierCredentials)
        }.let { when(it.status) {
            HttpStatusCode.OK -> it.body<Cashier>()
        else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
        } }
    }

    // Any status outside 2xx throws ApiClientException.
    suspend fun updateCashier(cashierId: String, requestBody: Cashier) {

        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/cashiers/$cashierId") {
            setBody(requestBody)
        }
        // isSuccess() accepts 200 through 299, so a 204 passes, and the body is never read on
        // success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    // Any status outside 2xx throws ApiClientException.
    suspend fun deleteCashier(cashierId: String) {

        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/cashiers/$cashierId") {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /**
     * These constant names are the literal values that go out as the displayCashierCredentials
     * query parameter.
     */
    enum class DisplayCashierCredentialsEnum {
        HASH,
        PLAIN,
        NONE,}

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,}

}
