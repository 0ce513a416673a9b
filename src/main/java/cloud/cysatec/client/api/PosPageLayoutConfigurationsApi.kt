/*
 * Wraps the REST collection at "$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations" in
 * suspend calls on a shared HttpClient. List, bulk add, bulk update and bulk delete act on the
 * collection path, while single get, update and delete append one id. Each method builds an
 * HttpRequestBuilder, runs it through HttpStatement, checks the status and then either decodes the
 * body or returns nothing. Optional query values come from small mutable parameter classes that
 * callers fill through a receiver lambda before the request is built. Failures surface as
 * ApiClientException carrying the status and the raw body text, except in the list call, which
 * returns null.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PosPageLayoutConfiguration
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.util.reflect.typeInfo

/**
 * PosPageLayoutConfigurations Api for KOTLIN
 */
@Suppress("UNCHECKED_CAST","UNUSED_VARIABLE","UNUSED_PARAMETER")
class PosPageLayoutConfigurationsApi(
        private val httpClient: HttpClient,
        private val koronaAccountId : String,
        private val baseUrl: String
        ) : cloud.cysatec.client.api.CloudApi {

    /** 
     * @param parameterConfiguration Function that configures Get operation parameters 
     * @return ResultList<PosPageLayoutConfiguration>, or null if the status is not OK
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun getPosPageLayoutConfigurations(parameterConfiguration: (GetPosPageLayoutConfigurationsParameter).() -> Unit = {}): ResultList<PosPageLayoutConfiguration>? {
        // A fresh parameter object is made on every call, so settings never carry over between
        // calls, and the default empty lambda leaves every field null.
        val parameter = GetPosPageLayoutConfigurationsParameter()
        // The lambda runs before the builder, so the query values below see the caller's settings.
        parameterConfiguration(parameter)
        val request = HttpRequestBuilder().apply {
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations")
            // Ktor's parameter() skips null values, so only fields the caller set reach the query
            // string; for example page = 2 with everything else null yields just ?page=2.
            parameter("page",parameter.page)
            parameter("size",parameter.size)
            parameter("sort",parameter.sort)
            parameter("revision",parameter.revision)
            parameter("includeDeleted",parameter.includeDeleted)
            parameter("number",parameter.number)
            method = HttpMethod.Get
        }
        // Sends the built request through httpClient and suspends until the response arrives.
        val response = HttpStatement(request,httpClient).execute()
        // Only exactly 200 counts here, and any other status, including other 2xx codes, gives
        // null instead of an exception, so a null result means either a non-200 status or a null
        // body.
        if (response.status != HttpStatusCode.OK)
            return null
        // Decodes the body into the requested generic type through the client's body handling; the
        // cast is unchecked because generic type arguments are erased at runtime.
        return response.call.bodyNullable(typeInfo<ResultList<PosPageLayoutConfiguration>?>()) as ResultList<PosPageLayoutConfiguration>?
    }
    /** 
     * @param parameterConfiguration Function that configures Add operation parameters 
     * @return List<AddOrUpdateResult> 
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun addPosPageLayoutConfigurations(requestBody: List<PosPageLayoutConfiguration>, parameterConfiguration: (AddPosPageLayoutConfigurationsParameter).() -> Unit = {}): List<AddOrUpdateResult> {
        val parameter = AddPosPageLayoutConfigurationsParameter()
        parameterConfiguration(parameter)
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations")
            // upsert is marked deprecated; writeMode is sent by its enum name, for example
            // ADD_OR_REPLACE, and both are left out when null.
            parameter("upsert",parameter.upsert)
            parameter("writeMode",parameter.writeMode)
            // The whole list goes in one request body, so one call adds several records and
            // returns one result list for them.
            setBody(requestBody)
        }
        val response = HttpStatement(request,httpClient).execute()
        if (response.status != HttpStatusCode.OK)
            // Unlike in the list call, a non-200 status throws here, so a 201 or 204 also throws;
            // the exception keeps the status and the body text.
            throw cloud.cysatec.client.models.ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        // The result list is decoded straight from the response, and its order relative to
        // requestBody is not checked here.
        return response.call.bodyNullable(typeInfo<List<AddOrUpdateResult>>()) as List<AddOrUpdateResult>
    }
    /** 
     * @return List<AddOrUpdateResult> 
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun updatePosPageLayoutConfigurations(requestBody: List<PosPageLayoutConfiguration>): List<AddOrUpdateResult> {
        val request = HttpRequestBuilder().apply {
            // PATCH on the collection path updates the records in the body as a batch, with the
            // same 200-only rule as add.
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations")
            setBody(requestBody)
        }
        val response = HttpStatement(request,httpClient).execute()
        if (response.status != HttpStatusCode.OK)
            throw cloud.cysatec.client.models.ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        return response.call.bodyNullable(typeInfo<List<AddOrUpdateResult>>()) as List<AddOrUpdateResult>
    }
    /** 
     * @return List<AddOrUpdateResult> 
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun deletePosPageLayoutConfigurations(requestBody: List<PosPageLayoutConfiguration>): List<AddOrUpdateResult> {
        val request = HttpRequestBuilder().apply {
            // DELETE carries a body here: the records to remove are sent as a list rather than
            // named by an id in the path.
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations")
            setBody(requestBody)
        }
        val response = HttpStatement(request,httpClient).execute()
        if (response.status != HttpStatusCode.OK)
            throw cloud.cysatec.client.models.ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        return response.call.bodyNullable(typeInfo<List<AddOrUpdateResult>>()) as List<AddOrUpdateResult>
    }
    /** 
     * @return PosPageLayoutConfiguration 
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun getPosPageLayoutConfiguration(posPageLayoutConfigurationId: String): PosPageLayoutConfiguration {
        val request = HttpRequestBuilder().apply {
            // The id is inserted into the path as given, with no check applied in this method.
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations/$posPageLayoutConfigurationId")
            method = HttpMethod.Get
        }
        val response = HttpStatement(request,httpClient).execute()
        if (response.status != HttpStatusCode.OK)
            throw cloud.cysatec.client.models.ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        // The single get throws on any non-200 status instead of returning null, so every non-200
        // reply surfaces as an ApiClientException.
        return response.call.bodyNullable(typeInfo<PosPageLayoutConfiguration>()) as PosPageLayoutConfiguration
    }
    /** 
     * Any status outside 2xx throws ApiClientException.
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun updatePosPageLayoutConfiguration(posPageLayoutConfigurationId: String, requestBody: PosPageLayoutConfiguration) {
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations/$posPageLayoutConfigurationId")
            setBody(requestBody)
        }
        val response = HttpStatement(request,httpClient).execute()
        // isSuccess accepts any code from 200 to 299, so a 204 with no body passes, and nothing is
        // decoded because the method returns Unit.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /** 
     * Any status outside 2xx throws ApiClientException.
     */
    @Suppress("UNCHECKED_CAST","UNUSED_PARAMETER")
    suspend fun deletePosPageLayoutConfiguration(posPageLayoutConfigurationId: String) {
        val request = HttpRequestBuilder().apply {
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/posPageLayoutConfigurations/$posPageLayoutConfigurationId")
        }
        val response = HttpStatement(request,httpClient).execute()
        // Same 2xx rule as the single update; the response body is read only to fill the
        // exception.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /** 
            @property page  (optional)
            @property size  (optional)
            @property sort  (optional)
            @property revision  (optional)
            @property includeDeleted + include deleted records in the result (optional)
            @property number   (optional)
     */
        data class GetPosPageLayoutConfigurationsParameter(
            var page: Int? = null,
            var size: Int? = null,
            var sort: String? = null,
            var revision: Long? = null,
            var includeDeleted: Boolean? = null,
            var number: String? = null
        )    
    /** 
            @property upsert  (optional)
            @property writeMode  (optional)
     */
        enum class WriteModeEnum{        DEFAULT,        ADD_OR_UPDATE,        ADD_OR_REPLACE;        }
        /**
         * Holds the add call's query options; both fields default to null, which leaves them out
         * of the request, and WriteModeEnum above supplies the writeMode values.
         */
        data class AddPosPageLayoutConfigurationsParameter(
            @Deprecated(message = "") var upsert: Boolean? = null,
            var writeMode: WriteModeEnum? = null
        )    
}
