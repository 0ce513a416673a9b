package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.OrganizationalUnit
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Every request is scoped to one account, with paths built as
 * baseUrl/accounts/koronaAccountId/organizationalUnits.
 */
class OrganizationalUnitsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl : String
) : CloudApi {
    suspend fun deleteOrganizationalUnits(requestBody: List<OrganizationalUnit>): List<AddOrUpdateResult> {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits"

        // The units to delete travel in the DELETE request body rather than the path, so a whole
        // list goes in one call.
        val response = httpClient.delete(endpoint) {
            setBody(requestBody)
        }
        // Anything other than 200 OK is reported together with the response text
        if (response.status != HttpStatusCode.OK) {
            // The body text is read before throwing so the exception carries the server's message
            // with the status.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun getOrganizationalUnit(organizationalUnitId: String): OrganizationalUnit {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId"

        val response = httpClient.get(endpoint)
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        // Only a 200 response reaches deserialization, so an error body is never parsed as a unit.
        return response.body()
    }

    suspend fun updateOrganizationalUnit(organizationalUnitId: String, requestBody: OrganizationalUnit) {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId"

        httpClient.patch(endpoint) {
            setBody(requestBody)
        }
    }
}
