package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PosProfile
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

/**
 * Manages POS profiles.
 */
class PosProfilesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Returns an array of POS profiles.
     *
     * @param parameterConfiguration Optional lambda to configure the query parameters for the API request.
     * @return A [ResultList] of [PosProfile] objects, or null if the API does not answer with status OK.
     *
     * - page (Optional): Page to show
     *
     * - size (Optional): Size of the page
     *
     * - sort (Optional): Sort by this property
     *
     * - revision (Optional): Revision
     *
     * - includeDeleted (Optional): Whether results should include deleted items.
     *
     * - number (Optional): Get profile by number.
     */
    suspend fun getPosProfiles(parameterConfiguration: GetPosProfilesParameter.() -> Unit = {}): ResultList<PosProfile>? {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles"
        // A fresh parameter object is built per call, so settings from one call never carry over
        // to the next.
        val queryParameter = GetPosProfilesParameter().apply(parameterConfiguration)
        val response = httpClient.get(path) {
            queryParameter.apply {
                // Ktor's parameter() skips null values, so only the fields the caller set appear
                // in the query string.
                parameter("page", page)
                parameter("size", size)
                parameter("sort", sort)
                parameter("revision", revision)
                parameter("includeDeleted", includeDeleted)
                parameter("number", number)
            }
        }
        // Unlike the other calls, a non-OK answer yields null here instead of an
        // ApiClientException, so callers cannot tell an error from an empty body.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<PosProfile>?>()
    }

    /**
     * Creates multiple POS profiles.
     *
     * @param requestBody The request body containing a list of [PosProfile] objects to be added.
     * @param parameterConfiguration Optional lambda to configure the query parameters for the API request.
     * @return A list of [AddOrUpdateResult] objects indicating the success or failure of each operation.
     * @throws ApiClientException if the API does not answer with status OK.
     *
     * - upsert (Optional): Whether existing POS profiles with the same id should be updated
     *
     * - writeMode (Optional): How to handle items that have already been added.
     */
    suspend fun addPosProfiles(requestBody: List<PosProfile>, parameterConfiguration: AddPosProfilesParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles"
        val queryParameter = AddPosProfilesParameter().apply(parameterConfiguration)
        val response = httpClient.post(path) {
            queryParameter.apply {
                parameter("upsert", upsert)
                // The enum is sent by name, e.g. ADD_OR_UPDATE becomes writeMode=ADD_OR_UPDATE.
                // Both upsert and writeMode are sent if both are set.
                parameter("writeMode", writeMode)
            }
            setBody(requestBody)
        }
        // Only 200 counts as success; any other status, including other 2xx codes, throws.
        if (response.status != HttpStatusCode.OK) {
            // The response body is read before throwing so the exception carries the server's
            // error text along with the status.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Updates a list of existing POS profiles matching the IDs of the items in the request list.
     *
     * @param requestBody The request body containing a list of updated [PosProfile] objects.
     * @return A list of [AddOrUpdateResult] objects indicating the success or failure of each update operation.
     * @throws ApiClientException if the API does not answer with status OK.
     */
    suspend fun updatePosProfiles(requestBody: List<PosProfile>): List<AddOrUpdateResult> {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles"
        val response = httpClient.patch(path) {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Deletes multiple POS profiles matching the IDs of the items in the request list.
     *
     * @param requestBody The request body containing a list of [PosProfile] objects to be deleted.
     * @return A list of [AddOrUpdateResult] objects indicating the success or failure of each delete operation.
     * @throws ApiClientException if the API does not answer with status OK.
     */
    suspend fun deletePosProfiles(requestBody: List<PosProfile>): List<AddOrUpdateResult> {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles"
        // The items to delete travel in the body of the DELETE request, not in the URL.
        val response = httpClient.delete(path) {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Returns POS profile by UUID.
     *
     * @param posProfileId POS profile UUID.
     * @return A [PosProfile] object representing the found POS profile.
     * @throws ApiClientException if the API does not answer with status OK.
     */
    suspend fun getPosProfile(posProfileId: String): PosProfile
    {
        // The id is inserted into the path as given, so it must be a plain UUID without '/', '?'
        // or '#'.
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles/$posProfileId"
        val response = httpClient.get(path)
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Updates POS profile by UUID.
     *
     * @param posProfileId POS profile UUID.
     * @param requestBody The request body containing the updated [PosProfile] object.
     */
    suspend fun updatePosProfile(posProfileId: String, requestBody: PosProfile) {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles/$posProfileId"
        val response = httpClient.patch(path) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Deletes POS profile by UUID.
     *
     * @param posProfileId POS profile UUID.
     */
    suspend fun deletePosProfile(posProfileId: String) {
        val path = "$baseUrl/accounts/$koronaAccountId/posProfiles/$posProfileId"
        val response = httpClient.delete(path)
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Every field defaults to null, meaning "not sent", so the server's own defaults apply.
     */
    data class GetPosProfilesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
    )

    /**
     * upsert is still sent when set, even though it is marked deprecated.
     */
    data class AddPosProfilesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * The constant names are sent to the API as they are, so renaming one changes the query value.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

}
