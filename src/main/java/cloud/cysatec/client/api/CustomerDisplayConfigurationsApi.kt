package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CustomerDisplayConfiguration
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
 * Api definitions
 */
class CustomerDisplayConfigurationsApi(private val httpClient: HttpClient, private val koronaAccountId: String,  private val baseUrl: String) : CloudApi {

    data class GetCustomerDisplayConfigurationsParameter(
        /** Page of returned entities. */
        var page: Int?= null,
        /** Number of entities per page. */
        var size: Int?= null,
        /** Field to sort on. */
        var sort: String?= null,
        /** Revision filter of returned entities. */
        var revision: Long?= null,
        /** Include deleted entities. */
        var includeDeleted: Boolean?= null,
        /** Returns entities with matching &#39;number&#39;. */
        var number: String?= null,
    )

    /**
     * List all customerdisplayconfigurations in the account.
     * @param parameterConfiguration (Optional) Function to configure the parameters
     * @return ResultList<CustomerDisplayConfiguration>, or null if the status is not OK
     * */
    suspend fun getCustomerDisplayConfigurations(parameterConfiguration: GetCustomerDisplayConfigurationsParameter.() -> Unit = {}): ResultList<CustomerDisplayConfiguration>? {
        val p = GetCustomerDisplayConfigurationsParameter()
        // The lambda fills a fresh parameter object; with the default lambda every field stays
        // null and no query parameters are sent.
        parameterConfiguration(p)
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations"
        val response = httpClient.get {
            url(url)
            // Ktor's parameter() skips null values, so only the fields set by the caller reach the
            // query string.
            parameter("page", p.page)
            parameter("size", p.size)
            parameter("sort", p.sort)
            parameter("revision", p.revision)
            parameter("includeDeleted", p.includeDeleted)
            parameter("number", p.number)
        }
        return when(response.status) {
            // Only 200 counts as success; any other status, including other 2xx codes, returns
            // null instead of throwing.
            HttpStatusCode.OK -> response.body<ResultList<CustomerDisplayConfiguration>?>()
            else -> null
        }
    }

    /**
     * Sent as a query value through toString(), so the constant name itself (for example
     * ADD_OR_UPDATE) is what the server receives.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    data class AddCustomerDisplayConfigurationsParameter(
        /** Indicates whether to update existing entities. */
        @Deprecated("")
        var upsert: Boolean?= null,
        /**
         * Specifies how the import should handle existing data.
         */
        var writeMode: WriteModeEnum?= null,
    )

    /**
     * Adds one or more CustomerDisplayConfiguration entities to the account.
     * @param requestBody the entities to add
     * @param parameterConfiguration (Optional) Function to configure the parameters
     * @return A result list of objects with entity id and links.
     * */
    suspend fun addCustomerDisplayConfigurations(requestBody: List<CustomerDisplayConfiguration>, parameterConfiguration: (AddCustomerDisplayConfigurationsParameter) -> Unit = {}): List<AddOrUpdateResult> {
        val p = AddCustomerDisplayConfigurationsParameter()
        // Either, both or neither of upsert and writeMode may be set; each one that is not null is
        // sent as given.
        parameterConfiguration(p)
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations"
        val response = httpClient.post {
            url(url)
            parameter("upsert", p.upsert)
            parameter("writeMode", p.writeMode)
            setBody(requestBody)
        }
        // Any status other than 200 throws ApiClientException carrying the status and the response
        // body text.
        return when(response.status) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Updates one or more CustomerDisplayConfiguration entities found in the account.
     * @param requestBody the entities to update
     * */
    suspend fun updateCustomerDisplayConfigurations(requestBody: List<CustomerDisplayConfiguration>): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations"
        val response = httpClient.patch {
            url(url)
            setBody(requestBody)
        }
        return when(response.status) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Delete one or more CustomerDisplayConfiguration entities
     * @param requestBody the entities to delete
     * */
    suspend fun deleteCustomerDisplayConfigurations(requestBody: List<CustomerDisplayConfiguration>): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations"
        // The entities to delete travel in the body of the DELETE request, not in the URL.
        val response = httpClient.delete {
            url(url)
            setBody(requestBody)
        }
        return when(response.status) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Gets the CustomerDisplayConfiguration entity with specified id from the account.
     * @param customerDisplayConfigurationId id of the entity
     * */
    suspend fun getCustomerDisplayConfiguration(customerDisplayConfigurationId: String): CustomerDisplayConfiguration {
        // The id is placed into the path exactly as passed.
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations/$customerDisplayConfigurationId"
        val response = httpClient.get {
            url(url)
        }
        return when(response.status) {
            HttpStatusCode.OK -> response.body<CustomerDisplayConfiguration>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Removes the customerdisplayconfiguration with specified id.
     * @param customerDisplayConfigurationId id of the entity
     * */
    suspend fun deleteCustomerDisplayConfiguration(customerDisplayConfigurationId: String) {
        val url = "$baseUrl/accounts/$koronaAccountId/customerDisplayConfigurations/$customerDisplayConfigurationId"
        val response = httpClient.delete {
            url(url)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
