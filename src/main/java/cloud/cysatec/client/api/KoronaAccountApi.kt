package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AccountMaxRevisions
import cloud.cysatec.model.ElsterData
import cloud.cysatec.model.KoronaAccount
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * KoronaAccountApi
 *
 * Control and get information about the Korona Accounts.
 *
 */
class KoronaAccountApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi{
    /**
     * A null field means the query parameter is left out.
     */
    data class GetElsterExportDataParameter(
        var unencrypted: Boolean? = null,
    )

    /**
     * Get the maximum revision numbers
     *
     * 
     * Responses:
     *  - 200: Returns the max revision numbers
     *
     * @return [AccountMaxRevisions]
     */
    suspend fun getAccountMaxRevisions(): AccountMaxRevisions {
        return httpClient.get("$baseUrl/accounts/${koronaAccountId}/maxRevisions").let {
            // Only 200 counts as success; any other status, even another 2xx, throws
            // ApiClientException with the status and response body text.
            when(it.status){
                HttpStatusCode.OK -> {
                    // The target type comes from the function's declared return type.
                    it.body()
                }
                else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
            }
        }
    }

    /**
     * ELSTER export data for the Dashboard application
     *
     * 
     * Responses:
     *  - 200: Configuration data for the Dashboard application
     *
     * @param parameterConfiguration sets the optional query parameters; <b>unencrypted</b> requests the data without encryption
     * @return [ElsterData]
     */
    suspend fun getElsterExportData(parameterConfiguration: GetElsterExportDataParameter.() -> Unit = {}): ElsterData {
        // A fresh instance on every call keeps settings from one call out of the next.
        var param = GetElsterExportDataParameter()
        parameterConfiguration(param)
        return httpClient.get("$baseUrl/accounts/${koronaAccountId}/elsterExport") {
            // Ktor's parameter() adds nothing for a null value, so the query string carries
            // "unencrypted" only when the caller set it, as "true" or "false".
            parameter("unencrypted", param.unencrypted)
        }.let {
            when(it.status){
                HttpStatusCode.OK -> {
                    it.body()
                }
                else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
            }
        }
    }

    /**
     * Get information about your korona accounts
     *
     * Responses:
     *  - 200: General info about your account
     *
     * @return [KoronaAccount]
     */
    suspend fun getKoronaAccount(): KoronaAccount {
        return httpClient.get("$baseUrl/accounts/${koronaAccountId}").let {
            when(it.status){
                HttpStatusCode.OK -> {
                    it.body()
                }
                else -> throw ApiClientException("Api returned ${it.status.value}", it.status, it.bodyAsText())
            }
        }
    }
}
