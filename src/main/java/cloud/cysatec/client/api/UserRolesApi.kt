/*
 * Wraps one account's user-role endpoints in suspend functions, each sending a single Ktor request
 * to baseUrl/accounts/{koronaAccountId}/userRoles, with a role id appended for single-role calls.
 * Optional query values come from small mutable holders that a caller-supplied lambda fills, and
 * only non-null fields become query parameters. A status of exactly 200 leads to deserialization
 * via body(). Other statuses give null from the listing call and ApiClientException elsewhere,
 * except that the single-role update and delete accept any 2xx status and return nothing.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.UserRole
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * The only state is the client, account id and base URL fixed at construction, so calls never
 * depend on each other's order.
 */
class UserRolesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Null means leave the parameter out, so setting only size = 50 sends just ?size=50.
     */
    data class GetUserRolesParameter(
        var page : Int? = null,
        var size : Int? = null,
        var sort : String? = null,
        var revision : Long? = null,
        var includeDeleted : Boolean? = null,
        var number : String? = null
    )

    suspend fun getUserRoles(
        parameterConfiguration : GetUserRolesParameter.() -> Unit = {}
    ): ResultList<UserRole>? {
        // The lambda runs with this fresh holder as its receiver, so getUserRoles { page = 2 }
        // sets page before the request is built.
        val param = GetUserRolesParameter()
        param.parameterConfiguration()
        val response = httpClient.request {
            url("$baseUrl/accounts/$koronaAccountId/userRoles")
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.includeDeleted?.let { parameter("includeDeleted", it) }
            param.number?.let { parameter("number", it) }
            method = HttpMethod.Get
        }
        // Any status other than exactly 200, including 204 or an error code, returns null here
        // instead of throwing.
        if(response.status != HttpStatusCode.OK) return null
        return response.body()
    }

    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * Both fields are optional and sent independently, so a caller may set upsert, writeMode, both
     * or neither.
     */
    data class AddUserRolesParameter(
        @Deprecated("")
        var upsert : Boolean? = null,
        var writeMode : WriteModeEnum? = null
    )

    suspend fun addUserRoles(
        requestBody: List<UserRole>,
        parameterConfiguration : AddUserRolesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddUserRolesParameter()
        param.parameterConfiguration()
        val response = httpClient.request {
            method = HttpMethod.Post
            url("$baseUrl/accounts/$koronaAccountId/userRoles")
            param.upsert?.let { parameter("upsert", it) }
            // Ktor turns the enum into text with toString, so ADD_OR_UPDATE is sent as
            // writeMode=ADD_OR_UPDATE.
            param.writeMode?.let { parameter("writeMode", it) }
            setBody(requestBody)
        }
        // The exception carries the status and the full response text so callers can inspect the
        // server's error; a 201 also lands here because only 200 counts.
        if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    suspend fun updateUserRoles(
        requestBody: List<UserRole>
    ): List<AddOrUpdateResult> {
        val response = httpClient.request {
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/userRoles")
            setBody(requestBody)
        }
        // Same rule as the add call: only 200 is accepted before the result list is deserialized.
        if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    suspend fun deleteUserRoles(
        requestBody: List<UserRole>
    ): List<AddOrUpdateResult> {
        val response = httpClient.request {
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/userRoles")
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    suspend fun getUserRole(
        userRoleId: String
    ): UserRole {
        val response = httpClient.request {
            url("$baseUrl/accounts/$koronaAccountId/userRoles/$userRoleId")
            method = HttpMethod.Get
        }
        // A missing role or any non-200 status raises instead of returning null, unlike the
        // listing call.
        if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    suspend fun updateUserRole(
        userRoleId: String,
        requestBody: UserRole
    ) {
        val response = httpClient.request {
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/userRoles/$userRoleId")
            setBody(requestBody)
        }
        // isSuccess accepts 200 through 299, so 204 No Content passes and the response body is
        // never read.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deleteUserRole(
        userRoleId: String
    ) {
        val response = httpClient.request {
            method = HttpMethod.Delete
            url("$baseUrl/accounts/$koronaAccountId/userRoles/$userRoleId")
        }
        // The delete follows the update's rule, succeeding silently on any 2xx status.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
