package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.DayRating
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareDelete
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePatch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Every request path is built as baseUrl + "/accounts/" + koronaAccountId, so baseUrl should not
 * end with a slash.
 */
public class OrganizationalUnitsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
    /**
     * Delete Organizational Unit
     *
     * Deletes an Organizational Unit.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     */
    public suspend fun deleteOrganizationalUnit(organizationalUnitId: String) {
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId
        httpClient.prepareDelete(uri) {
        }.execute()
    }

    /**
     * Day Rating Read
     *
     * Gets an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     * @return DayRating
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    public suspend fun getOrganizationalUnitDayRating(organizationalUnitId: String, dayRatingIdOrDate: String): DayRating {
        // The date form and the id form share this one path segment. Both values are inserted
        // unencoded, e.g. "/accounts/a1/organizationalUnits/u7/dayRatings/d9".
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        val response = httpClient.prepareGet(uri) {
        }.execute()
        // Any status other than exactly 200 is treated as failure, including other 2xx codes. The
        // body is read as text first so the exception carries the server's message.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        // Decoding into DayRating relies on the body conversion installed on httpClient.
        return response.body()
    }

    /**
     * Day Rating Update
     *
     * Updates an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     * @param requestBody          The Day Rating to update resource
     */
    public suspend fun updateOrganizationalUnitDayRating(
        organizationalUnitId: String,
        dayRatingIdOrDate: String,
        requestBody: DayRating
    ) {
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        httpClient.preparePatch(uri) {
            // Serializing the DayRating relies on the body conversion installed on httpClient.
            setBody(requestBody)
        }.execute()
    }

    /**
     * Day Rating Delete
     *
     * Deletes an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     */
    public suspend fun deleteOrganizationalUnitDayRating(organizationalUnitId: String, dayRatingIdOrDate: String) {
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        httpClient.prepareDelete(uri) {
        }.execute()
    }

}
