/*
 * Wraps the account-scoped price rule endpoints of a REST API with a Ktor HttpClient, building
 * each URL from the base URL and the account id given to the constructor. The list read and the
 * bulk add take a configuration lambda that is applied to a fresh parameter object, and only the
 * fields it sets become query parameters. Status handling differs: the list read returns null
 * unless the status is exactly 200, the bulk calls and single read throw ApiClientException unless
 * it is exactly 200, and single update and delete accept any 2xx status.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PriceRule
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

class PriceRulesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String) : CloudApi {

    /**
     * Passed to addPriceRules as the writeMode query parameter, where Ktor sends the constant's
     * name as its text.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * @param page Page of data to be returned.
     * @param size Number of returned objects on one page.
     * @param sort Sort criteria for the returned data.
     * @param includeDeleted Include deleted objects in result?
     * @param number Number to search by
     */
    data class GetPriceRulesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * upsert and writeMode are independent, so if both are set, both query parameters are sent.
     */
    data class AddPriceRulesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * For example, getPriceRules { page = 2; size = 50 } requests ?page=2&size=50, while the
     * default empty lambda sends no query parameters.
     */
    suspend fun getPriceRules(parameterConfiguration: GetPriceRulesParameter.() -> Unit = {}): ResultList<PriceRule>? {
        val param = GetPriceRulesParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/priceRules"){
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.includeDeleted?.let { parameter("includeDeleted", it) }
            param.number?.let { parameter("number", it) }
        }

        // Only 200 counts, so a 204 or an error status both yield null, and callers cannot tell
        // these cases apart from the return value.
        if (response.status!= HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<PriceRule>?>()
    }

    /**
     * Returns one AddOrUpdateResult per entry as decoded from the response, and throws on any
     * status other than 200.
     */
    suspend fun addPriceRules(requestBody: List<PriceRule>, parameterConfiguration: AddPriceRulesParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val param = AddPriceRulesParameter().apply(parameterConfiguration)
        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/priceRules"){
            param.upsert?.let { parameter("upsert", it) }
            param.writeMode?.let { parameter("writeMode", it) }
            setBody(requestBody)
        }

        if (response.status!= HttpStatusCode.OK) {
            // The response text is read here only on failure, so the server's error message
            // travels with the exception.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Same contract as addPriceRules but sent as PATCH with no query parameters.
     */
    suspend fun updatePriceRules(requestBody: List<PriceRule>): List<AddOrUpdateResult> {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/priceRules") {
            setBody(requestBody)
        }

        if (response.status!= HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Sends the rules to delete as a DELETE request body rather than as ids in the path.
     */
    suspend fun deletePriceRules(requestBody: List<PriceRule>): List<AddOrUpdateResult> {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/priceRules") {
            setBody(requestBody)
        }

        if (response.status!= HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Throws instead of returning null, unlike the list read.
     */
    suspend fun getPriceRule(priceRuleId: String): PriceRule {
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/priceRules/$priceRuleId")

        if (response.status!= HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<PriceRule>()
    }

    suspend fun updatePriceRule(priceRuleId: String, requestBody: PriceRule) {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/priceRules/$priceRuleId") {
            setBody(requestBody)
        }
        // isSuccess accepts the whole 2xx range, looser than the exact 200 check above, and no
        // response body is read on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deletePriceRule(priceRuleId: String) {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/priceRules/$priceRuleId")
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
