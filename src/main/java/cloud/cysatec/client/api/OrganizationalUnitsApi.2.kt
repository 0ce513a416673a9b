package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DayRating
import cloud.cysatec.model.OrganizationalUnit
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class OrganizationalUnitsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {
    /**
     * Add or update day ratings.
     *
     * @param organizationalUnitId The id of the org unit.
     * @param requestBody The day ratings to add or update for an organizational unit.
     * @return List<AddOrUpdateResult>
     * @throws ApiClientException if the API does not answer with OK.
     */
    suspend fun updateOrganizationalUnitDayRatings(organizationalUnitId: String, requestBody: List<DayRating>): List<AddOrUpdateResult> {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings") {
            setBody(requestBody)
        }
        // Only 200 counts as success, so any other 2xx status also throws; the response text goes
        // into the exception so the caller can see why it failed.
        when (response.status) {
            HttpStatusCode.OK -> {
                return response.body()
            }

            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Get all organizational units
     *
     * @param parameterConfiguration Sets the optional query parameters page, size, sort, revision, includeDeleted and number.
     * @return ResultList<OrganizationalUnit>, or null if the API does not answer with OK.
     */
    suspend fun getOrganizationalUnits(parameterConfiguration: GetOrganizationalUnitsParameter.() -> Unit = {}): ResultList<OrganizationalUnit>? {
        val params = GetOrganizationalUnitsParameter()
        // The default empty block leaves every option unset, so the plain list URL is requested.
        params.parameterConfiguration()

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/organizationalUnits") {
            // Ktor's parameter() skips null values, so any option left unset is left out of the
            // query string.
            parameter("page", params.page)
            parameter("size", params.size)
            parameter("sort", params.sort)
            parameter("revision", params.revision)
            parameter("includeDeleted", params.includeDeleted)
            parameter("number", params.number)
        }
        // Unlike the update call, a failure here returns null instead of throwing, and the error
        // body is not read.
        when (response.status) {
            HttpStatusCode.OK -> {
                return response.body()
            }

            else -> return null
        }
    }
}
