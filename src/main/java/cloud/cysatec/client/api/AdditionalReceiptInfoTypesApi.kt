/*
 * Wraps the additionalReceiptInfoTypes collection of one account as suspend calls: reading a page
 * or a single item, adding, updating and deleting. Each method builds a URL from baseUrl and
 * koronaAccountId and fills a fresh HttpRequestBuilder with query parameters or a body. It then
 * sets the HTTP verb and runs the request through HttpStatement on the shared HttpClient. Optional
 * query values come from small parameter data classes that the caller fills in with a receiver
 * lambda. Failures end in one of two ways: the list read returns null, and every other call throws
 * ApiClientException with the status and response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.AdditionalReceiptInfoType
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
 * The three constructor values stay fixed for the instance, so every request this object makes
 * targets the same account under the same base URL.
 */
class AdditionalReceiptInfoTypesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    /**
     * Every field defaults to null, and Ktor's parameter() adds nothing for a null value, so only
     * the fields the caller sets appear in the query string.
     */
    data class GetAdditionalReceiptInfoTypesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    /**
     * Get AdditionalReceiptInfoTypes
     *
     * @param parameterConfiguration Config extra parameters
     * @return ResultList<AdditionalReceiptInfoType>?
     */
    suspend fun getAdditionalReceiptInfoTypes(
        parameterConfiguration: GetAdditionalReceiptInfoTypesParameter.() -> Unit = {}
    ): ResultList<AdditionalReceiptInfoType>? {
        // A new instance is made on every call, so settings from one call never carry over to the
        // next.
        val parameter = GetAdditionalReceiptInfoTypesParameter()
        // Runs the caller's lambda against the instance, so getAdditionalReceiptInfoTypes { page =
        // 2; size = 50 } produces ?page=2&size=50 and leaves the other four keys out.
        parameter.apply(parameterConfiguration)

        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
        }

        // Only exactly 200 is accepted. Any other status, including other 2xx codes, returns null
        // without reading the body, so a caller cannot tell an empty result from a failed request.
        return HttpStatement(urlReq.apply { method = HttpMethod.Get }, httpClient).execute().let { response ->
            if (response.status != HttpStatusCode.OK) {
                return null
            }
            // Deserializes the body into the generic ResultList type declared as the return type.
            return response.body()
        }
    }

    /**
     * Both upsert and writeMode are sent if both are set; this class does not choose between them.
     */
    data class AddAdditionalReceiptInfoTypesParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )


    // enums
    enum class WriteModeEnum {
        /**
         * parameter() turns the value into a string, so the constant's name, for example
         * ADD_OR_UPDATE, is exactly what goes into the writeMode query value.
         */
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
            ;
    }

    /**
     * Add or replace one or multiple AdditionalReceiptInfoTypes.
     *
     * @param requestBody  (required)
     * @param parameterConfiguration Config extra parameters
     * @return List<AddOrUpdateResult>
     */
    suspend fun addAdditionalReceiptInfoTypes(
        requestBody: List<AdditionalReceiptInfoType>,
        parameterConfiguration: AddAdditionalReceiptInfoTypesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        // Same per-call pattern as the list read: a fresh holder, changed only by the caller's
        // lambda.
        val parameter = AddAdditionalReceiptInfoTypesParameter()
        parameter.apply(parameterConfiguration)

        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
            parameter("upsert", parameter.upsert)
            parameter("writeMode", parameter.writeMode)
            // The whole list travels as one request body, so a single POST covers any number of
            // items.
            setBody(requestBody)
        }

        // Unlike the list read, any status other than exactly 200 throws, and the exception
        // carries the status code and the raw response text.
        return HttpStatement(urlReq.apply { method = HttpMethod.Post }, httpClient).execute().let { response ->
            if (response.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
            return response.body()
        }
    }

    /**
     * Partially update one or multiple AdditionalReceiptInfoTypes.
     *
     * @param requestBody  (required)
     * @return List<AddOrUpdateResult>
     */
    suspend fun updateAdditionalReceiptInfoTypes(
        requestBody: List<AdditionalReceiptInfoType>
    ): List<AddOrUpdateResult> {

        // This is the same collection URL that the read and add calls use; only the PATCH verb
        // sets it apart.
        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
            setBody(requestBody)
        }

        // A 200 response is read as a list of AddOrUpdateResult.
        return HttpStatement(urlReq.apply { method = HttpMethod.Patch }, httpClient).execute().let { response ->
            if (response.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
            return response.body()
        }
    }

    /**
     * Delete one or multiple AdditionalReceiptInfoTypes.
     *
     * @param requestBody  (required)
     * @return List<AddOrUpdateResult>
     */
    suspend fun deleteAdditionalReceiptInfoTypes(
        requestBody: List<AdditionalReceiptInfoType>
    ): List<AddOrUpdateResult> {

        // The items to delete are sent in the body of a DELETE request instead of being named in
        // the path.
        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
            setBody(requestBody)
        }

        return HttpStatement(urlReq.apply { method = HttpMethod.Delete }, httpClient).execute().let { response ->
            if (response.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
            return response.body()
        }
    }

    /**
     * Get AdditionalReceiptInfoType by id
     *
     * @param additionalReceiptInfoTypeId The additionalReceiptInfoType ID (required)
     * @return AdditionalReceiptInfoType
     */
    suspend fun getAdditionalReceiptInfoType(
        additionalReceiptInfoTypeId: kotlin.String
    ): AdditionalReceiptInfoType {

        // The id is put into the path exactly as the caller gives it, so it becomes one path
        // segment under the collection.
        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes/$additionalReceiptInfoTypeId"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
        }

        // Any status other than 200 throws, so a successful call always returns a deserialized
        // item and never null.
        return HttpStatement(urlReq.apply { method = HttpMethod.Get }, httpClient).execute().let { response ->
            if (response.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
            }
            return response.body()
        }
    }

    /**
     * Partially update a AdditionalReceiptInfoType by id
     *
     * @param additionalReceiptInfoTypeId The additionalReceiptInfoType ID (required)
     * @param requestBody  (required)
     */
    suspend fun updateAdditionalReceiptInfoType(
        additionalReceiptInfoTypeId: kotlin.String,
        requestBody: AdditionalReceiptInfoType
    ) {

        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes/$additionalReceiptInfoTypeId"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
            setBody(requestBody)
        }

        // Single-item writes accept any 2xx status through isSuccess and never read the body on
        // success, so a response with no content finishes normally and the method returns Unit.
        return HttpStatement(urlReq.apply { method = HttpMethod.Patch }, httpClient).execute().let { response ->
            if (!response.status.isSuccess())
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Delete AdditionalReceiptInfoType by id
     *
     * @param additionalReceiptInfoTypeId The additionalReceiptInfoType ID (required)
     */
    suspend fun deleteAdditionalReceiptInfoType(
        additionalReceiptInfoTypeId: kotlin.String
    ) {

        val url = "$baseUrl/accounts/$koronaAccountId/additionalReceiptInfoTypes/$additionalReceiptInfoTypeId"

        val urlReq = HttpRequestBuilder().apply {
            url(url)
        }

        // Deletes by id using only the path, with no body. It succeeds on any 2xx status and
        // throws ApiClientException otherwise.
        return HttpStatement(urlReq.apply { method = HttpMethod.Delete }, httpClient).execute().let { response ->
            if (!response.status.isSuccess())
                throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

}
