/*
 * Wraps the voucher-configuration endpoints of one account, building every URL from baseUrl and
 * koronaAccountId and sending it through the shared HttpClient. Callers tune the list query and
 * the bulk add through lambdas run on fresh parameter objects, whose fields become query
 * parameters. Status handling varies by method: the list read returns null on failure, the bulk
 * calls and single read throw unless the status is exactly 200, and the single update and delete
 * throw only outside 2xx and return nothing.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.VoucherConfiguration

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

class VoucherConfigurationsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {
    /**
     * The lambda runs against a new GetVoucherConfigurationsParameter, so each call starts with
     * every filter unset; Ktor's parameter skips null values, so setting only page = 2 and size =
     * 50 yields just ?page=2&size=50.
     */
    suspend fun getVoucherConfigurations(parameterConfiguration: GetVoucherConfigurationsParameter.() -> Unit = {}): ResultList<VoucherConfiguration>? {
        val param = GetVoucherConfigurationsParameter()
        param.parameterConfiguration()
        val response = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations")
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Only exactly 200 counts as success; a 204 or any error also yields null, and the error
        // body is never read.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<VoucherConfiguration>?>()
    }

    /**
     * A set writeMode is sent by its enum name, for example writeMode=ADD_OR_UPDATE; upsert is
     * still sent when set, so both can reach the server together.
     */
    suspend fun addVoucherConfigurations(requestBody: List<VoucherConfiguration>, parameterConfiguration: AddVoucherConfigurationsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val param = AddVoucherConfigurationsParameter()
        param.parameterConfiguration()
        val response = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations")
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        // Unlike the single-item update, a success code other than 200, such as 201, also throws
        // here, carrying the status and raw response text.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()    }

    /**
     * Bulk update sends the whole list as a PATCH body to the collection URL and returns one
     * result entry per item as decoded from the response.
     */
    suspend fun updateVoucherConfigurations(requestBody: List<VoucherConfiguration>): List<AddOrUpdateResult> {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()    }

    /**
     * Bulk delete carries the items to delete in the DELETE request body rather than in the path.
     */
    suspend fun deleteVoucherConfigurations(requestBody: List<VoucherConfiguration>): List<AddOrUpdateResult> {
        val response = httpClient.delete {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<List<AddOrUpdateResult>>()    }

    /**
     * The id is interpolated into the path as given; this code does no escaping of it.
     */
    suspend fun getVoucherConfiguration(voucherConfigurationId: String): VoucherConfiguration {
        val response = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations/$voucherConfigurationId")
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<VoucherConfiguration>()    }

    /**
     * Any status outside 2xx throws ApiClientException.
     */
    suspend fun updateVoucherConfiguration(voucherConfigurationId: String, requestBody: VoucherConfiguration) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations/$voucherConfigurationId")
            setBody(requestBody)
        }
        // isSuccess accepts the whole 200–299 range, so a 204 with no body passes here where the
        // bulk methods would throw.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())    }

    /**
     * As with the single update, any status outside 2xx throws and nothing is returned.
     */
    suspend fun deleteVoucherConfiguration(voucherConfigurationId: String) {
        val response = httpClient.delete {
            url("$baseUrl/accounts/$koronaAccountId/voucherConfigurations/$voucherConfigurationId")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())    }

    /**
     * All fields default to null, and each null field is left out of the query string entirely.
     */
    data class GetVoucherConfigurationsParameter(
        /** The number of the page which should be returned in the response. */
        var page: Int? = null,
        /** The page size, sent as query parameter `size`. */
        var size: Int? = null,
        /** The sort order, sent as query parameter `sort`. */
        var sort: String? = null,
        /** Filtering by `revision`. */
        var revision: Long? = null,
        /** Filtering by `includeDeleted`. */
        var includeDeleted: Boolean? = null,
        /** The number of the voucher configuration. */
        var number: String? = null,
    )
    /**
     * Both fields default to null, so an empty configuration lambda sends no query parameters and
     * leaves the write behaviour to the server.
     */
    data class AddVoucherConfigurationsParameter(
        /** Upserts a list of voucher configurations. **Deprecated** - use `writeMode`. */
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        /** Write mode for adding, updating or replacing entries. */
        var writeMode: WriteModeEnum? = null,
    )
    /**
     * The constant names are sent verbatim as the writeMode query value, so renaming one changes
     * what the server receives.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

}
