/*
 * Wraps the customer endpoints of an account-scoped REST API on top of a Ktor HttpClient. Each
 * method builds an HttpRequestBuilder for a URL made from baseUrl and koronaAccountId, runs it
 * once through HttpStatement, checks the status and then decodes the body. Bulk methods send lists
 * to the /customers collection, while single-customer methods address /customers/{id}. Optional
 * query values come from small parameter classes that the caller fills through a lambda. Errors
 * are handled differently per method: getCustomers returns null, while the other methods throw
 * ApiClientException.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Customer
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Holds no mutable state of its own. Sending Customer lists with setBody and reading typed results
 * with body() depends on the serialization configured on the supplied HttpClient.
 */
class CustomersApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Applies the caller's lambda to a fresh GetCustomersParameter, so getCustomers { page = 2;
     * size = 50 } sends page=2&size=50. Ktor's parameter() skips null values, so fields that are
     * left unset never reach the query string.
     */
    suspend fun getCustomers(parameterConfiguration: GetCustomersParameter.() -> Unit = {}) :
     ResultList<Customer>? {
        val param = GetCustomersParameter().apply(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/customers";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            url(url)
            parameter("page", param. page)
            parameter("size", param. size)
            parameter("sort", param. sort)
            parameter("revision", param. revision)
            parameter("includeDeleted", param. includeDeleted)
            parameter("number", param. number)
            parameter("name", param. name)
            this.method = HttpMethod.Get

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()

        // Only an exact 200 counts as success here, so 201, 204, 4xx and 5xx all give null without
        // reading the body. A null result therefore doesn't tell the caller which of these cases
        // happened.
        if(response.status != HttpStatusCode.OK){
            return null
        }


        return response.body()
    }

    /**
     * Sent as a query value through toString, so the server receives the constant's name, for
     * example ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * POSTs the whole list in one request and returns the per-item results the server sends back.
     * Any status other than 200 throws ApiClientException, carrying the status and the raw body
     * text for diagnosis.
     */
    suspend fun addCustomers(requestBody:List<Customer>, parameterConfiguration: AddCustomersParameter.() -> Unit = {}) :
     List<AddOrUpdateResult> {
        val param = AddCustomersParameter().apply(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/customers";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            this.method = HttpMethod.Post
            url(url)
            parameter("upsert", param. upsert)
            parameter("writeMode", param. writeMode)
            setBody(requestBody)

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()

        if(response.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }


        return response.body()
    }

    /**
     * Same flow as addCustomers, but with PATCH on the collection and no query parameters.
     */
    suspend fun updateCustomers(requestBody:List<Customer>) :
     List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customers";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            this.method = HttpMethod.Patch
            url(url)
            setBody(requestBody)

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()

        if(response.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }


        return response.body()
    }

    /**
     * Sends a DELETE that carries a request body holding the customers to remove. Non-200 statuses
     * throw, just as in the other bulk calls.
     */
    suspend fun deleteCustomers(requestBody:List<Customer>) :
     List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customers";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            this.method = HttpMethod.Delete
            url(url)
            setBody(requestBody)

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()

        if(response.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }


        return response.body()
    }

    /**
     * customerId is placed into the path as given, without escaping.
     */
    suspend fun getCustomer(customerId: String) : Customer {
        val url = "$baseUrl/accounts/$koronaAccountId/customers/$customerId";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            url(url)
            this.method = HttpMethod.Get

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()

        if(response.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }


        return response.body()
    }

    /**
     * Unlike the bulk calls, this accepts any 2xx status, such as 204, and never reads a response
     * body.
     */
    suspend fun updateCustomer(customerId: String, requestBody:Customer) {
        val url = "$baseUrl/accounts/$koronaAccountId/customers/$customerId";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            this.method = HttpMethod.Patch
            url(url)
            setBody(requestBody)

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Uses the same any-2xx rule as updateCustomer and returns nothing on success.
     */
    suspend fun deleteCustomer(customerId: String) {
        val url = "$baseUrl/accounts/$koronaAccountId/customers/$customerId";

        val httpRequestBuilder = HttpRequestBuilder().apply {
            this.method = HttpMethod.Delete
            url(url)

        }

        val response = HttpStatement(httpRequestBuilder, httpClient).execute()
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Every field defaults to null, so a plain GetCustomersParameter() adds no query parameters at
     * all.
     */
    data class GetCustomersParameter(var page: Int? = null
                                     , var size: Int? = null
                                     , var sort: String? = null
                                     , var revision: Long? = null
                                     , var includeDeleted: Boolean? = null
                                     , var number: String? = null
                                     , var name: String? = null)

    /**
     * upsert is marked deprecated, but it is still sent whenever it is set. Both upsert and
     * writeMode are dropped from the query while they remain null.
     */
    data class AddCustomersParameter(@Deprecated("") var upsert: Boolean? = null
                                     , var writeMode: WriteModeEnum? = null)
}
