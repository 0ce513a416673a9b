/*
 * Wraps the price group endpoints of one account in suspend calls over a shared Ktor HttpClient.
 * Each method builds its URL from baseUrl and the account id, adds any optional query values set
 * through a configuration lambda, executes the request and decodes the response body. Only status
 * 200 counts as success. On any other status, the list read returns null, while the add, update,
 * delete and single-item calls throw ApiClientException with the status and response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PriceGroup
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

/**
 * Holds only the client, account id and base URL, all fixed at construction, so one instance can
 * serve many calls.
 */
public class PriceGroupsApi(
        private val httpClient: HttpClient,
        private val koronaAccountId: String,
        private val baseUrl: String) : CloudApi {


    public suspend fun getPriceGroups(parameterConfiguration: GetPriceGroupsParameter.() -> Unit = {}): cloud.cysatec.model.ResultList<PriceGroup>? {

        // A fresh parameter object per call means filters never carry over from an earlier
        // request; with the default empty lambda every field stays null.
        val param = GetPriceGroupsParameter()
        param.parameterConfiguration()

        val response = httpClient.prepareGet {
            url("${baseUrl}/accounts/${koronaAccountId}/priceGroups")
            // Null fields are skipped, so only configured filters reach the query string; for
            // example { page = 2; size = 50 } sends just page=2&size=50.
            param.page?.let { parameter("page", param.page) }
            param.size?.let { parameter("size", param.size) }
            param.sort?.let { parameter("sort", param.sort) }
            param.revision?.let { parameter("revision", param.revision) }
            param.includeDeleted?.let { parameter("includeDeleted", param.includeDeleted) }
            param.number?.let { parameter("number", param.number) }
        }.execute()
        // Any non-200 status, including other 2xx codes, yields null instead of an exception, so
        // callers cannot tell the failure cause from the result.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<PriceGroup>?>()
    }

    public suspend fun addPriceGroups(
        requestBody: List<PriceGroup>,
        parameterConfiguration: AddPriceGroupsParameter.() -> Unit = {},
    ): List<cloud.cysatec.model.AddOrUpdateResult> {

        val param = AddPriceGroupsParameter()
        param.parameterConfiguration()

        // upsert and writeMode are added independently, so setting both sends both query values in
        // one request.
        val response = httpClient.prepareRequest {
            method = HttpMethod.Post
            url("${baseUrl}/accounts/${koronaAccountId}/priceGroups")
            param.upsert?.let { parameter("upsert", param.upsert) }
            param.writeMode?.let { parameter("writeMode", param.writeMode) }
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK) {
            // The body is read as text before throwing so the exception keeps the server's error
            // message along with the numeric status.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    public suspend fun updatePriceGroups(
        requestBody: List<PriceGroup>,
    ): List<cloud.cysatec.model.AddOrUpdateResult> {

        val response = httpClient.prepareRequest {
            // Uses the same collection path as add, differing only in method, and takes no query
            // options.
            method = HttpMethod.Patch
            url("${baseUrl}/accounts/${koronaAccountId}/priceGroups")
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    public suspend fun deletePriceGroups(
        requestBody: List<PriceGroup>,
    ): List<cloud.cysatec.model.AddOrUpdateResult> {

        val response = httpClient.prepareRequest {
            // The groups to delete travel in the request body, not in the path.
            method = HttpMethod.Delete
            url("${baseUrl}/accounts/${koronaAccountId}/priceGroups")
            setBody(requestBody)
        }.execute()
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    public suspend fun getPriceGroup(
        priceGroupId: kotlin.String,
    ): PriceGroup {

        val response = httpClient.prepareGet {
            // The id is interpolated as given, so it must form a single path segment under
            // priceGroups.
            url("${baseUrl}/accounts/${koronaAccountId}/priceGroups/${priceGroupId}")

        }.execute()
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<PriceGroup>()
    }


    //region Request Parameters implementation

    public data class GetPriceGroupsParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var revision: kotlin.Long? = null,
        public var includeDeleted: kotlin.Boolean? = null,
        public var number: kotlin.String? = null,
    )

    /**
     * Both options are optional; upsert carries a deprecation marker with no replacement named.
     */
    public data class AddPriceGroupsParameter(
        @Deprecated("")
        public var upsert: kotlin.Boolean? = null,
        public var writeMode: WriteModeEnum? = null,
    )

    /**
     * Passed to parameter(), so the query value is the constant's name, such as ADD_OR_REPLACE.
     */
    public enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }
    //endregion Request Parameters implementation
}
