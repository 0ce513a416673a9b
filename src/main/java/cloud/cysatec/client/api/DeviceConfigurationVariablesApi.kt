/*
 * Wraps the account-scoped device configuration variable endpoints of a remote REST service,
 * sending each call through the injected Ktor HttpClient. Every URL is built from baseUrl and
 * koronaAccountId, which are fixed at construction. Reads use GET, and batch writes send the
 * variable list as the body of a POST, PATCH or DELETE. Optional query values are gathered by
 * applying the caller's lambda to a fresh mutable parameter object before the request is built.
 * Only the single-item delete accepts any 2xx status; every other call needs exactly 200, and on
 * other statuses the list query returns null while the rest throw ApiClientException with the
 * status and response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DeviceConfigurationVariable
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

class DeviceConfigurationVariablesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * A non-200 status gives null rather than an exception, so a 204, or any other 2xx besides
     * 200, also comes back as null.
     */
    suspend fun getDeviceConfigurationVariables(parameterConfiguration: GetDeviceConfigurationVariablesParameter.() -> Unit = {}): ResultList<DeviceConfigurationVariable>? {
        val parameters = GetDeviceConfigurationVariablesParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables") {
            // Ktor's parameter adds nothing for a null value, so unset fields never reach the
            // query string; for example, { page = 0; size = 50 } sends only page=0&size=50.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
        }

        if (response.status != HttpStatusCode.OK) {
            return null
        }

        // The body is decoded as a nullable type, so a JSON null payload also yields null.
        return response.body<ResultList<DeviceConfigurationVariable>?>()
    }

    data class GetDeviceConfigurationVariablesParameter(
        /**
         * Zero-based page index (0..N)
         */
        var page: Int? = null,
        /**
         * The size of the page to be returned
         */
        var size: Int? = null,
        /**
         * Sorting criteria in the format: property(,asc|desc). Default sort order is ascending. Multiple sort criteria are supported. /
         */
        var sort: String? = null,
        var revision: Long? = null,
        /**
         * Set to true to include deleted records into result
         */
        var includeDeleted: Boolean? = null,
        /**
         * Returns entities matching given external number
         */
        var number: String? = null
    )

    /**
     * Adds a batch of variables, and the server answers with one AddOrUpdateResult per item.
     */
    suspend fun addDeviceConfigurationVariables(
        requestBody: List<DeviceConfigurationVariable>,
        parameterConfiguration: AddDeviceConfigurationVariablesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameters = AddDeviceConfigurationVariablesParameter().apply(parameterConfiguration)
        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables") {
            // Both the deprecated upsert flag and writeMode are sent whenever they are set, and
            // neither one overrides the other on this side.
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }

        // The response text is read before throwing so the exception carries the server's error
        // body; a 201 also takes this path.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    data class AddDeviceConfigurationVariablesParameter(
        /**
         * Indicates whether record must be created or replaced if another object exists with same primary key (number + valid since) (default is false and object is added only if not exists)
         */
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Ktor writes the value with toString, so the query carries the constant's name, for example
     * writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * Sends PATCH with no query options, and the whole list travels in the request body.
     */
    suspend fun updateDeviceConfigurationVariables(requestBody: List<DeviceConfigurationVariable>): List<AddOrUpdateResult> {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables") {
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    suspend fun deleteDeviceConfigurationVariables(requestBody: List<DeviceConfigurationVariable>): List<AddOrUpdateResult> {
        // The items to remove travel in the body of the DELETE itself rather than in the path or
        // query.
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables") {
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * @param deviceConfigurationVariableId ID of the {@link DeviceConfigurationVariable}
     */
    suspend fun getDeviceConfigurationVariable(deviceConfigurationVariableId: String): DeviceConfigurationVariable {
        // The id is interpolated as is into the last path segment.
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables/$deviceConfigurationVariableId")

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<DeviceConfigurationVariable>()
    }

    /**
     * @param deviceConfigurationVariableId ID of the {@link DeviceConfigurationVariable}
     */
    suspend fun deleteDeviceConfigurationVariable(deviceConfigurationVariableId: String) {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/deviceConfigurationVariables/$deviceConfigurationVariableId")
        // isSuccess accepts the whole 200..299 range, so 204 No Content counts as success, and the
        // body is never read on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
