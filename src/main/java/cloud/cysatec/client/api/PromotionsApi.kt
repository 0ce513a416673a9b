/*
 * Wraps the promotions endpoints of an account on a remote HTTP service, using a shared Ktor
 * HttpClient and building every URL from baseUrl and koronaAccountId. Optional query settings are
 * gathered by running a caller's receiver lambda on a fresh parameter object before the request is
 * built. Each call executes one prepared request, checks the status, and then either decodes the
 * body or signals failure. The collection lookup returns null on failure, while every other method
 * throws ApiClientException carrying the status and the response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Promotion
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareDelete
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePatch
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

@Suppress("unused")
class PromotionsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * All fields start as null, and Ktor's parameter only appends non-null values, so any field
     * the caller does not set is left out of the query string.
     */
    @Suppress("deprecation")
    data class GetPromotionsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    /**
     * The lambda fills in the parameters, so getPromotions { page = 2; size = 50 } sends only
     * page=2&size=50. Any status other than exactly 200, including another 2xx, yields null
     * instead of an exception.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun getPromotions(parameterConfiguration: GetPromotionsParameter.() -> Unit = {}): ResultList<Promotion>? {
        val param = GetPromotionsParameter()
        parameterConfiguration(param)
        val response: HttpResponse = httpClient.prepareGet("$baseUrl/accounts/${koronaAccountId}/promotions") {
            this.parameter("page", param.page)
            this.parameter("size", param.size)
            this.parameter("sort", param.sort)
            this.parameter("revision", param.revision)
            this.parameter("includeDeleted", param.includeDeleted)
            this.parameter("number", param.number)
        }.execute()
        return if (response.status != HttpStatusCode.OK) {
            null
        } else response.body<ResultList<Promotion>?>()
    }

    /**
     * Both fields are sent when set, so a caller can pass upsert and writeMode together; the
     * request does not reconcile them.
     */
    data class AddPromotionsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * The value goes into the query through toString, so the constant's name is sent, for example
     * writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
    }

    /**
     * Posts the whole list in one request and expects exactly 200; on any other status the
     * response text is read into the exception before throwing.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun addPromotions(requestBody: List<Promotion>, parameterConfiguration: AddPromotionsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val param = AddPromotionsParameter()
        parameterConfiguration(param)
        val response: HttpResponse = httpClient.preparePost("$baseUrl/accounts/${koronaAccountId}/promotions") {
            this.parameter("upsert", param.upsert)
            this.parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Sends the list as a PATCH to the collection URL; status handling matches addPromotions.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun updatePromotions(requestBody: List<Promotion>): List<AddOrUpdateResult> {
        val response: HttpResponse = httpClient.preparePatch("$baseUrl/accounts/${koronaAccountId}/promotions") {
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * The promotions to delete travel in the DELETE request's body, not as path or query values.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun deletePromotions(requestBody: List<Promotion>): List<AddOrUpdateResult> {
        val response: HttpResponse = httpClient.prepareDelete("$baseUrl/accounts/${koronaAccountId}/promotions") {
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * promotionId is placed into the path as given, without encoding in this method.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun getPromotion(promotionId: String): Promotion {
        val response: HttpResponse = httpClient.prepareGet("$baseUrl/accounts/${koronaAccountId}/promotions/${promotionId}").execute()
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<Promotion>()
    }

    /**
     * Unlike the list methods, any 2xx status counts as success here, and the response body is not
     * read when the call succeeds.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun updatePromotion(promotionId: String, requestBody: Promotion) {
        val response = httpClient.preparePatch("$baseUrl/accounts/${koronaAccountId}/promotions/${promotionId}") {
            setBody(requestBody)
        }.execute()
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Accepts any 2xx status, so a 204 with no body succeeds.
     */
    @Suppress("UNUSED_VARIABLE", "deprecation")
    suspend fun deletePromotion(promotionId: String) {
        val response = httpClient.prepareDelete("$baseUrl/accounts/${koronaAccountId}/promotions/${promotionId}").execute()
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
