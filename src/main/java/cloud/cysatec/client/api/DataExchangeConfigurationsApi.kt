/*
 * Fetches data exchange configurations for one account over HTTP with Ktor, either a single one by
 * type or a paged list. Both calls build their URL from baseUrl and koronaAccountId, but they
 * differ on failure: the single fetch throws ApiClientException, while the list fetch returns
 * null.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.DataExchangeConfiguration
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class DataExchangeConfigurationsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    suspend fun getDataExchangeConfiguration(dataExchangeConfigurationType: DataExchangeConfigurationTypeEnum): DataExchangeConfiguration {
        // The enum is interpolated by its name, so KORONA_ENTRY becomes the last path segment.
        val url = "$baseUrl/accounts/$koronaAccountId/dataExchangeConfigurations/$dataExchangeConfigurationType"
        val response = httpClient.get(url) {
        }
        // Any status other than 200 is reported together with the response body
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<DataExchangeConfiguration>()
    }

    suspend fun getDataExchangeConfigurations(parameterConfiguration: GetDataExchangeConfigurationsParameter.() -> Unit = {}): ResultList<DataExchangeConfiguration>? {
        // The caller's lambda edits a fresh all-null parameter object, so an empty lambda sends no
        // filters.
        val param = GetDataExchangeConfigurationsParameter().apply(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/dataExchangeConfigurations"
        val response = httpClient.get(url) {
            // Ktor's parameter() skips null values, so only fields the caller set appear in the
            // query, e.g. page=2 with the rest unset gives ?page=2.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
        }
        // A non-200 status yields no result instead of an exception
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<DataExchangeConfiguration>?>()
    }

    /**
     * Mutable vars let the builder lambda assign only the fields it needs.
     */
    data class GetDataExchangeConfigurationsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null
    )

    enum class DataExchangeConfigurationTypeEnum {
        KORONA_ENTRY
    }
}
