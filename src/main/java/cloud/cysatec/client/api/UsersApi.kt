/*
 * Wraps the user endpoints of one account in a REST API, using a Ktor HttpClient and building
 * every URL from baseUrl and koronaAccountId. The list methods and the single-user methods share
 * the same path, and the single-user methods add the user id as a last segment. Query options come
 * from a fresh parameter object that a caller-supplied lambda fills in before the request is
 * built. Failures are handled in three ways: getUsers returns null, the bulk methods and getUser
 * throw ApiClientException unless the status is exactly 200, and updateUser and deleteUser accept
 * any 2xx status.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.User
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

class UsersApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) :
        CloudApi {

    // Returns null when the API doesn't answer with 200 OK.
    suspend fun getUsers(parameterConfiguration:GetUsersParameter.() -> Unit = {}): ResultList<User>? {
        val param = GetUsersParameter()
        // The lambda runs with the parameter object as receiver, so a call like getUsers { page =
        // 2; size = 50 } sets only those two fields and leaves the rest null.
        param.parameterConfiguration()
        val url = "${baseUrl}/accounts/${koronaAccountId}/users"
        val response = httpClient.get(url) {
            // Ktor's parameter skips null values, so options left unset never reach the query
            // string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // The check is for exactly 200, so a 204 or any other 2xx response also yields null.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    suspend fun addUsers(requestBody: List<User>, parameterConfiguration:AddUsersParameter.() -> Unit = {}):
            List<AddOrUpdateResult> {
        val param = AddUsersParameter()
        param.parameterConfiguration()
        val url = "${baseUrl}/accounts/${koronaAccountId}/users"
        val response = httpClient.post(url) {
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            // The response text is read before throwing, so the server's error body reaches the
            // caller while the message holds only the numeric code.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateUsers(requestBody: List<User>): List<AddOrUpdateResult> {
        val url = "${baseUrl}/accounts/${koronaAccountId}/users"
        val response = httpClient.patch(url) {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * The users to delete travel in the body of the DELETE request rather than in the URL.
     */
    suspend fun deleteUsers(requestBody: List<User>): List<AddOrUpdateResult> {
        val url = "${baseUrl}/accounts/${koronaAccountId}/users"
        val response = httpClient.delete(url) {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun getUser(userId: String): User {
        val url = "${baseUrl}/accounts/${koronaAccountId}/users/${userId}"
        val response = httpClient.get(url) {
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateUser(userId: String, requestBody: User) {
        val url = "${baseUrl}/accounts/${koronaAccountId}/users/${userId}"
        val response = httpClient.patch(url) {
            setBody(requestBody)
        }
        // Any 2xx status passes and no body is read, so a 204 succeeds here but would throw in
        // updateUsers.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deleteUser(userId: String) {
        val url = "${baseUrl}/accounts/${koronaAccountId}/users/${userId}"
        val response = httpClient.delete(url) {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Each field maps to the query parameter of the same name, and every field defaults to null,
     * meaning the parameter is not sent.
     */
    data class GetUsersParameter(
            var page: Int? = null,
            var size: Int? = null,
            var sort: String? = null,
            var revision: Long? = null,
            var includeDeleted: Boolean? = null,
            var number: String? = null)

    data class AddUsersParameter(
            @Deprecated("") var upsert: Boolean? = null,
            var writeMode: WriteModeEnum? = null)

    /**
     * The query value is the constant's name, for example ADD_OR_UPDATE.
     */
    enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }
}
