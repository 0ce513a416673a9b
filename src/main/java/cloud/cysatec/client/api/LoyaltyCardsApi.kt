package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.LoyaltyCard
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

class LoyaltyCardsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * get a list of loyalty cards
     */
    suspend fun getLoyaltyCards(parameterConfiguration: GetLoyaltyCardsParameter.() -> Unit = {}): ResultList<LoyaltyCard>? {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards"

        val param = GetLoyaltyCardsParameter()
        // A fresh instance per call, so options never carry over between calls and any field the
        // block leaves alone stays null.
        param.apply(parameterConfiguration)

        val httpResponse = httpClient.get(urlString) {
            // Ktor's parameter() skips null values, so only options set in the configuration block
            // reach the query; setting only page = 2 and size = 50 yields ?page=2&size=50.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("number", param.number)
            parameter("includeDeleted", param.includeDeleted)
            parameter("customer", param.customer)
        }

        // Any status other than 200 returns null rather than throwing, and the error body is never
        // read, so callers cannot tell an empty result from a failed request.
        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body()
            else -> null
        }
    }

    /**
     * Add one or more loyalty cards
     * @param requestBody List&lt;LoyaltyCard&gt; 
     */
    suspend fun addLoyaltyCards(requestBody: List<LoyaltyCard>, parameterConfiguration: AddLoyaltyCardsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards"

        val param = AddLoyaltyCardsParameter()
        param.apply(parameterConfiguration)

        val httpResponse = httpClient.post(urlString) {
            parameter("upsert", param.upsert)
            // The enum goes out through toString(), i.e. its name, as in writeMode=ADD_OR_UPDATE.
            // If both upsert and writeMode are set, both are sent.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Only 200 counts as success; any other status, including other 2xx codes, throws
        // ApiClientException carrying the status and the response body text.
        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
     * Updates a list of loyalty cards
     * @param requestBody List&lt;LoyaltyCard&gt; 
     */
    suspend fun updateLoyaltyCards(requestBody: List<LoyaltyCard>): List<AddOrUpdateResult> {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards"

        val httpResponse = httpClient.patch(urlString) {
            setBody(requestBody)
        }

        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
     * Deletes one or more loyalty cards.
     * @param requestBody List&lt;LoyaltyCard&gt; 
     */
    suspend fun deleteLoyaltyCards(requestBody: List<LoyaltyCard>): List<AddOrUpdateResult> {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards"

        val httpResponse = httpClient.delete(urlString) {
            setBody(requestBody)
        }

        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
     * gets item
     * @param loyaltyCardId item identifier
     */
    suspend fun getLoyaltyCard(loyaltyCardId: String): LoyaltyCard {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards/$loyaltyCardId"

        val httpResponse = httpClient.get(urlString) {
        }

        return when (httpResponse.status) {
            HttpStatusCode.OK -> httpResponse.body()
            else -> throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
    }

    /**
     * Updates a item
     * @param loyaltyCardId item identifier
     * @param requestBody LoyaltyCard 
     */
    suspend fun updateLoyaltyCard(loyaltyCardId: String, requestBody: LoyaltyCard): Unit {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards/$loyaltyCardId"

        val response = httpClient.patch(urlString) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

    }

    /**
     * Deletes a loyalty card
     * @param loyaltyCardId item id
     */
    suspend fun deleteLoyaltyCard(loyaltyCardId: String): Unit {
        val urlString: String = baseUrl + "/accounts/$koronaAccountId/loyaltyCards/$loyaltyCardId"

        val response = httpClient.delete(urlString) {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

    }


    /**
     * Query options for getLoyaltyCards; every field defaults to null, which leaves it out of the
     * request.
     */
    data class GetLoyaltyCardsParameter(
        /* page number */
        var page: Int? = null,
        /* page size */
        var size: Int? = null,
        /* Comma-separated list of properties to sort by */
        var sort: String? = null,
        /* Can be used to request an older version of the data */
        var revision: Long? = null,
        /* Only returns items which data matches the given value */
        var number: String? = null,
        /* Whether or not to include deleted items */
        var includeDeleted: Boolean? = null,
        /* Only returns items owned by the customer with the given identifier. */
        var customer: String? = null
    )

    /**
     * Query options for addLoyaltyCards; null fields are left out of the request, so the server's
     * own default applies.
     */
    data class AddLoyaltyCardsParameter(
        /* If set to true, existing items will be replaced with items in the request. Deprecated, use writeMode instead */
        @Deprecated("")
        var upsert: Boolean? = null,
        /* Specifies how the API handles object updates if the resource exists already */
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Sent by constant name as the writeMode query value, so renaming a constant changes what the
     * server receives.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }
}
