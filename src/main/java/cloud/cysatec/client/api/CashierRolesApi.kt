/*
 * Wraps the cashierRoles endpoints of one account in a REST API, building each URL from baseUrl
 * and koronaAccountId. Every method fills an HttpRequestBuilder with method, URL, optional query
 * parameters and body, then runs it through an HttpStatement on the shared HttpClient. Status
 * handling differs: getCashierRoles returns null on any status but 200, the other list and
 * single-role methods throw ApiClientException with the status and body text, and the two Unit
 * methods accept any 2xx. Sending List or CashierRole bodies and decoding responses both depend on
 * how the HttpClient is configured.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CashierRole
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
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

/**
 * baseUrl and koronaAccountId are joined by string template without normalizing slashes, so a
 * baseUrl ending in "/" produces a doubled slash in every request path.
 */
class CashierRolesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
    /**
     * Passed as the writeMode query value, which Ktor renders with toString, so the enum's name is
     * sent, e.g. writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * Mutable holder filled by the caller's lambda; every field left null is skipped by parameter
     * and never reaches the query string.
     */
    data class GetCashierRolesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    /**
     * Returns null when the API answers with a status other than OK.
     *
     * @return ResultList<CashierRole>
     */
    suspend fun getCashierRoles(
        parameterConfiguration: GetCashierRolesParameter.() -> Unit = {},
    ): ResultList<CashierRole>? {
        val param = GetCashierRolesParameter()
        // With the default empty lambda all fields stay null, so the request carries no query
        // parameters at all.
        parameterConfiguration(param)

        val builder = HttpRequestBuilder()
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles")
        // parameter appends value.toString() only for non-null values, e.g. page = 2 and size = 50
        // add page=2&size=50 while a null sort adds nothing.
        builder.parameter("page", param.page)
        builder.parameter("size", param.size)
        builder.parameter("sort", param.sort)
        builder.parameter("revision", param.revision)
        builder.parameter("includeDeleted", param.includeDeleted)
        builder.parameter("number", param.number)
        builder.method = HttpMethod.Get

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        // Only 200 is decoded; any other status, including other 2xx codes or errors, yields null,
        // so a caller cannot tell a failure from an empty result by the return value.
        return when (response.status) {
            HttpStatusCode.OK -> {
                // The nullable type in TypeInfo lets bodyNullable hand back null, and the cast is
                // not checked against the generic argument at runtime.
                val typeInfo = TypeInfo(ResultList::class, typeOf<ResultList<CashierRole>?>())
                response.call.bodyNullable(typeInfo) as ResultList<CashierRole>?
            }
            else -> null
        }
    }

    /**
     * upsert and writeMode are independent fields, and each one that is set is sent as its own
     * query parameter.
     */
    data class AddCashierRolesParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     *
     * @return List<AddOrUpdateResult>
     */
    suspend fun addCashierRoles(
        requestBody: List<CashierRole>,
        parameterConfiguration: AddCashierRolesParameter.() -> Unit = {},
    ): List<AddOrUpdateResult> {
        val param = AddCashierRolesParameter()
        parameterConfiguration(param)

        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles")
        builder.parameter("upsert", param.upsert)
        builder.parameter("writeMode", param.writeMode)
        // setBody records the list together with its type for the client to serialize.
        builder.setBody(requestBody)

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        // Unlike getCashierRoles, any status but 200 throws, and the response body is read as text
        // to go into the exception.
        return when (response.status) {
            HttpStatusCode.OK -> {
                val typeInfo =  TypeInfo(List::class, typeOf<List<AddOrUpdateResult>>())
                response.call.bodyNullable(typeInfo) as List<AddOrUpdateResult>
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     *
     * @return List<AddOrUpdateResult>
     */
    suspend fun updateCashierRoles(
        requestBody: List<CashierRole>,
    ): List<AddOrUpdateResult> {
        val builder = HttpRequestBuilder()
        // PATCH on the whole collection, with the same 200-only decoding and throwing as
        // addCashierRoles.
        builder.method = HttpMethod.Patch
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles")
        builder.setBody(requestBody)

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        return when (response.status) {
            HttpStatusCode.OK -> {
                val typeInfo =  TypeInfo(List::class, typeOf<List<AddOrUpdateResult>>())
                response.call.bodyNullable(typeInfo) as List<AddOrUpdateResult>
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     *
     * @return List<AddOrUpdateResult>
     */
    suspend fun deleteCashierRoles(
        requestBody: List<CashierRole>,
    ): List<AddOrUpdateResult> {
        val builder = HttpRequestBuilder()
        // DELETE carrying the roles as a request body; the response is a per-item result list like
        // add and update.
        builder.method = HttpMethod.Delete
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles")
        builder.setBody(requestBody)

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        return when (response.status) {
            HttpStatusCode.OK -> {
                val typeInfo =  TypeInfo(List::class, typeOf<List<AddOrUpdateResult>>())
                response.call.bodyNullable(typeInfo) as List<AddOrUpdateResult>
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     *
     * @return CashierRole
     */
    suspend fun getCashierRole(
        cashierRoleId: String,
    ): CashierRole {
        val builder = HttpRequestBuilder()
        // cashierRoleId is placed into the path exactly as given, without escaping.
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles/${cashierRoleId}")
        builder.method = HttpMethod.Get

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        return when (response.status) {
            HttpStatusCode.OK -> {
                val typeInfo =  TypeInfo(CashierRole::class, typeOf<CashierRole>())
                response.call.bodyNullable(typeInfo) as CashierRole
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Any status outside 2xx throws ApiClientException.
     *
     * @return Unit
     */
    suspend fun updateCashierRole(
        cashierRoleId: String,
        requestBody: CashierRole,
    ) {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Patch
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles/${cashierRoleId}")
        builder.setBody(requestBody)

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        // isSuccess accepts 200 through 299, so a 204 with no body passes, and the body is read
        // only when throwing.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Any status outside 2xx throws ApiClientException.
     *
     * @return Unit
     */
    suspend fun deleteCashierRole(
        cashierRoleId: String,
    ) {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Delete
        builder.url("${baseUrl}/accounts/${koronaAccountId}/cashierRoles/${cashierRoleId}")

        val statement = HttpStatement(builder, httpClient)
        val response = statement.execute()
        // Same 2xx rule as updateCashierRole; no body is sent and nothing is decoded on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
