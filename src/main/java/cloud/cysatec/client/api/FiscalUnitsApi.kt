package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.FiscalUnit
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Fiscal units.
 *
 * @param httpClient a ktor HttpClient
 * @param koronaAccountId The account id used in the request paths.
 * @param baseUrl The base URL of the API.
 *
 */
class FiscalUnitsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Get fiscal units.
     *
     * @param parameterConfiguration Sets the optional query parameters (page, size, sort, revision, includeDeleted, number, type, apiKey).
     * @return The fiscal units, or null if the API does not answer with 200 OK.
     */
    suspend fun getFiscalUnits(
        parameterConfiguration: GetFiscalUnitsParameter.() -> Unit = {}
    ): ResultList<FiscalUnit>? {
        // Each call applies the lambda to a fresh parameter object, so settings never carry over
        // from one request to the next.
        val parameter = GetFiscalUnitsParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/fiscalUnits") {
            // Ktor's parameter() skips null values, so options left unset in the configuration
            // lambda are never added to the query string.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
            // An enum value is sent by its name, e.g. type = SWISSBIT_LAN becomes
            // "type=SWISSBIT_LAN".
            parameter("type", parameter.type)
            parameter("apiKey", parameter.apiKey)
        }
        // Any status other than 200, including other 2xx codes, returns null here, while the other
        // calls throw ApiClientException instead.
        if (httpResponse.status != HttpStatusCode.OK) {
            return null
        }
        return httpResponse.body()
    }

    /**
     * Add or replace a list of fiscal units
     *
     * @param requestBody The fiscal units to add.
     * @param parameterConfiguration Sets the optional query parameters (upsert, writeMode).
     * @return A list of AddOrUpdateResult
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun addFiscalUnits(
        requestBody: kotlin.collections.List<FiscalUnit>,
        parameterConfiguration: AddFiscalUnitsParameter.() -> Unit = {}
    ): kotlin.collections.List<AddOrUpdateResult> {
        val parameter = AddFiscalUnitsParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/fiscalUnits") {
            parameter("upsert", parameter.upsert)
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        if (httpResponse.status != HttpStatusCode.OK) {
            // The body is read as text before throwing, so the exception carries the server's
            // reply along with the status, e.g. "Api returned 404".
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }

    /**
     * Update the given fiscal units.
     *
     * @param requestBody The fiscal units to update.
     * @return A list of AddOrUpdateResult
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun updateFiscalUnits(
        requestBody: kotlin.collections.List<FiscalUnit>
    ): kotlin.collections.List<AddOrUpdateResult> {
        val httpResponse = httpClient.patch("$baseUrl/accounts/$koronaAccountId/fiscalUnits") {
            setBody(requestBody)
        }
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }

    /**
     * Get a fiscal unit by id.
     *
     * @param fiscalUnitId The id of the fiscal unit.
     * @return FiscalUnit
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun getFiscalUnit(
        fiscalUnitId: kotlin.String
    ): FiscalUnit {
        val httpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/fiscalUnits/$fiscalUnitId")
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }

    /**
     * Update the given fiscal unit.
     *
     * @param fiscalUnitId The id of the fiscal unit.
     * @param requestBody The fiscal unit data to send.
     */
    suspend fun updateFiscalUnit(
        fiscalUnitId: kotlin.String,
        requestBody: FiscalUnit
    ) {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/fiscalUnits/$fiscalUnitId") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Every field defaults to null, so an empty configuration lambda sends a request with no query
     * parameters.
     */
    data class GetFiscalUnitsParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var number: kotlin.String? = null,
        var type: TypeEnum? = null,
        var apiKey: kotlin.String? = null
    )

    /**
     * If both upsert and writeMode are set, both are sent as query parameters. Neither is checked
     * against the other here.
     */
    data class AddFiscalUnitsParameter(
        @Deprecated(message = "")
        var upsert: kotlin.Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * The type of the associated fiscal mechanism.
     */
    enum class TypeEnum {
        EFSTA,

        FISKALY,

        SWISSBIT,

        SWISSBIT_LAN
    }
    /**
     * Specifies the write mode used for this operation.
     */
    enum class WriteModeEnum {
        /**
         * These names are sent as written in the writeMode query parameter, so renaming a constant
         * changes the request.
         */
        DEFAULT,

        ADD_OR_UPDATE,

        ADD_OR_REPLACE
    }
}
