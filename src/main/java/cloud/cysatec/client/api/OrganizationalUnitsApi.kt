package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DayRating
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * Every request is scoped to the one account given here, under baseUrl/accounts/{koronaAccountId}.
 */
class OrganizationalUnitsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Get all day ratings of an organizational unit.
     * Returns null if the API does not answer with status OK.
     */
    public suspend fun getOrganizationalUnitDayRatings(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitDayRatingsParameter) -> Unit = {},
    ): ResultList<DayRating>? {
        val param = GetOrganizationalUnitDayRatingsParameter()
        parameterConfiguration(param)
        val prepared = httpClient.prepareGet {
            url("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings")
            // Ktor omits a parameter whose value is null, so unset options are not sent.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
        }
        val response = prepared.execute()
        // Any other status, including other 2xx codes such as 204, gives null without reading the
        // body.
        if (response.status != HttpStatusCode.OK) return null

        // The full generic type is passed so the body is decoded as DayRating elements; the class
        // alone would lose the element type to erasure.
        val typeInfo = TypeInfo(ResultList::class, typeOf<ResultList<DayRating>?>())
        return response.call.bodyNullable(typeInfo) as ResultList<DayRating>?
    }

    /**
     * Create day ratings.
     * Throws an [ApiClientException] if the API does not answer with status OK.
     */
    public suspend fun addOrganizationalUnitDayRatings(
        organizationalUnitId: String,
        requestBody: List<DayRating>,
    ): List<AddOrUpdateResult> {
        val prepared = httpClient.preparePost {
            url("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings")
            setBody(requestBody)
        }
        val response = prepared.execute()
        // Only 200 succeeds; even 201 throws, carrying the status and response text.
        when {
            response.status == HttpStatusCode.OK -> Unit
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        val typeInfo = TypeInfo(List::class, typeOf<List<AddOrUpdateResult>>())
        return response.call.bodyNullable(typeInfo) as List<AddOrUpdateResult>
    }

}
