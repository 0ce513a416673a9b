package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CustomerGroup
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
 * Every request is scoped to the single account given here. Reaching another account needs another
 * instance.
 */
class CustomerGroupsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
    * @param parameterConfiguration sets the optional query parameters page, size, sort, revision, includeDeleted and number
    * @return ResultList&lt;CustomerGroup&gt;, or null if the status is not OK
    */
    suspend fun getCustomerGroups(parameterConfiguration: GetCustomerGroupsParameter.() -> Unit = {}): ResultList<CustomerGroup>? {
        
        // Each call configures a fresh instance, so settings from an earlier call never carry
        // over.
        val parameter = GetCustomerGroupsParameter()
        parameter.parameterConfiguration()
        
        // baseUrl is joined by plain concatenation, so it should not end with a slash. For
        // example, a baseUrl ending in "/v3" gives ".../v3/accounts/{id}/customerGroups".
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups"
        val httpResponse = httpClient.get(url) {
            // Only fields set to non-null are sent, so unset fields are left out of the query
            // instead of being sent as empty values.
            parameter.page?.also { parameter("page", it) }
            parameter.size?.also { parameter("size", it) }
            parameter.sort?.also { parameter("sort", it) }
            parameter.revision?.also { parameter("revision", it) }
            parameter.includeDeleted?.also { parameter("includeDeleted", it) }
            parameter.number?.also { parameter("number", it) }
        }

        // Non-OK statuses give null here, while every other call in this class throws
        // ApiClientException. Callers must null-check and cannot see the status or body.
        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body<ResultList<CustomerGroup>?>()
            else -> null
        }
    }

    data class GetCustomerGroupsParameter (

        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
    * @param requestBody the customer groups to add
    * @param parameterConfiguration sets the optional query parameters upsert (deprecated) and writeMode
    * @return List&lt;AddOrUpdateResult&gt;
    * @throws ApiClientException if the status is not OK
    */
    suspend fun addCustomerGroups(requestBody: List<CustomerGroup>, parameterConfiguration: AddCustomerGroupsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        
        val parameter = AddCustomerGroupsParameter()
        parameter.parameterConfiguration()
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups"
        val httpResponse = httpClient.post(url) {
            setBody(requestBody)

            parameter.upsert?.also { parameter("upsert", it) }
            // Ktor turns the enum into its name, for example "ADD_OR_UPDATE". If upsert is also
            // set, both are sent.
            parameter.writeMode?.also { parameter("writeMode", it) }
        }

        // The response body is read as text before throwing, so the exception carries the server's
        // error payload along with the status.
        when (httpResponse.status) {
            HttpStatusCode.OK -> return httpResponse.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
     * Nothing here stops upsert and writeMode from being set together. The server decides which
     * one wins.
     */
    data class AddCustomerGroupsParameter (

        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null 
    )

    /**
    * @param requestBody the customer groups to update
    * @return List&lt;AddOrUpdateResult&gt;
    * @throws ApiClientException if the status is not OK
    */
    suspend fun updateCustomerGroups(requestBody: List<CustomerGroup>): List<AddOrUpdateResult> {
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups"
        val httpResponse = httpClient.patch(url) {
            setBody(requestBody)
        }

        when (httpResponse.status) {
            HttpStatusCode.OK -> return httpResponse.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
    * @param requestBody the customer groups to delete
    * @return List&lt;AddOrUpdateResult&gt;
    * @throws ApiClientException if the status is not OK
    */
    suspend fun deleteCustomerGroups(requestBody: List<CustomerGroup>): List<AddOrUpdateResult> {
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups"
        // The groups to delete travel in the body of the DELETE, not in the URL.
        val httpResponse = httpClient.delete(url) {
            setBody(requestBody)
        }

        when (httpResponse.status) {
            HttpStatusCode.OK -> return httpResponse.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
    * @param customerGroupId customerGroupId
    * @return CustomerGroup
    * @throws ApiClientException if the status is not OK
    */
    suspend fun getCustomerGroup(customerGroupId: String): CustomerGroup {
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups/${customerGroupId}"
        val httpResponse = httpClient.get(url) {
        }

        when (httpResponse.status) {
            HttpStatusCode.OK -> return httpResponse.body<CustomerGroup>()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
    * Any status outside 2xx throws ApiClientException.
    *
    * @param customerGroupId customerGroupId
    * @param requestBody the new state of the customer group
    */
    suspend fun updateCustomerGroup(customerGroupId: String, requestBody: CustomerGroup) {
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups/${customerGroupId}"
        val response = httpClient.patch(url) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
    * Any status outside 2xx throws ApiClientException.
    *
    * @param customerGroupId customerGroupId
    */
    suspend fun deleteCustomerGroup(customerGroupId: String) {
        
        val url = baseUrl + "/accounts/${koronaAccountId}/customerGroups/${customerGroupId}"
        val response = httpClient.delete(url) {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /**
     * The constant names are the exact strings sent as writeMode, so renaming one changes the
     * request.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE;
    }
}
