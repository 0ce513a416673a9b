/*
 * Wraps the production-type endpoints of an account-scoped REST API on top of a Ktor HttpClient.
 * Every operation builds its URL from baseUrl, "/accounts/", the account id and
 * "/productionTypes", then sends a single request. The list read returns null for any status other
 * than 200. Add, update, delete and the single read throw ApiClientException carrying the status
 * and the raw body text instead. Optional query values are gathered by applying the caller's
 * lambda to a fresh parameter object before the request is built.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ProductionType
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class ProductionTypesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    // region Operations

    suspend fun getProductionTypes(parameterConfiguration: GetProductionTypesParameter.() -> Unit = {}): ResultList<ProductionType>? {
        // The lambda runs on a new instance whose fields all start null, and Ktor's parameter()
        // skips null values, so an empty lambda sends the bare URL.
        val parameter = GetProductionTypesParameter().apply(parameterConfiguration)
        // The account id is concatenated into the path without encoding, so baseUrl "B" and id
        // "a1" give "B/accounts/a1/productionTypes".
        val url = baseUrl +
                "/accounts/" +
                "$koronaAccountId" +
                "/productionTypes"

        // Any non-200 status, including other 2xx codes, yields null, so the caller never sees the
        // status or error body for a failed listing.
        return httpClient.request {
            url(url)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
            method = HttpMethod.Get
        }.call.response.takeIf { it.status == HttpStatusCode.OK }?.body<ResultList<ProductionType>?>()
    }

    suspend fun addProductionTypes(
        requestBody: List<ProductionType>,
        parameterConfiguration: AddProductionTypesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameter = AddProductionTypesParameter().apply(parameterConfiguration)
        val url = baseUrl +
                "/accounts/" +
                "$koronaAccountId" +
                "/productionTypes"

        val response = httpClient.request {
            method = HttpMethod.Post
            url(url)
            // upsert is deprecated but still sent when non-null, and writeMode is sent as its enum
            // name, for example ADD_OR_UPDATE.
            parameter("upsert", parameter.upsert)
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }.call.response
        // Only 200 counts as success, and the body text is read into the exception so the server's
        // error message reaches the caller.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Sends a PATCH without query parameters and applies the same 200-only rule and result type as
     * addProductionTypes.
     */
    suspend fun updateProductionTypes(requestBody: List<ProductionType>): List<AddOrUpdateResult> {
        val url = baseUrl +
                "/accounts/" +
                "$koronaAccountId" +
                "/productionTypes"

        val response = httpClient.request {
            method = HttpMethod.Patch
            url(url)
            setBody(requestBody)
        }.call.response
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * The production types to delete travel as the request body rather than as ids in the path.
     */
    suspend fun deleteProductionTypes(requestBody: List<ProductionType>): List<AddOrUpdateResult> {
        val url = baseUrl +
                "/accounts/" +
                "$koronaAccountId" +
                "/productionTypes"

        val response = httpClient.request {
            method = HttpMethod.Delete
            url(url)
            setBody(requestBody)
        }.call.response
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * productionTypeId is inserted into the path unencoded, so a slash in it would change the
     * route.
     */
    suspend fun getProductionType(productionTypeId: String): ProductionType {
        val url = baseUrl + "/accounts/$koronaAccountId/productionTypes/$productionTypeId"

        val response = httpClient.get(url)
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        return response.body<ProductionType>()
    }

    // endregion Operations

    // region Models

    data class GetProductionTypesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * Both fields are optional, and null values are left out of the query string.
     */
    data class AddProductionTypesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    // endregion Models
}
