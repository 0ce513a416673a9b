/*
 * Wraps the account's external-form endpoints of a REST service in suspend functions over a shared
 * Ktor HttpClient. Every URL is built from baseUrl and koronaAccountId: the collection calls use
 * /externalForms, and the single-item calls append the form id. Optional query settings are
 * gathered by applying a caller-supplied lambda to a fresh parameter data class, so callers set
 * only the fields they need. Failure handling differs by call: the list query returns null on any
 * status other than 200, while every other call throws ApiClientException with the status and the
 * response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ExternalForm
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

class ExternalFormApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * The default empty lambda leaves every field null, and Ktor's parameter() skips null values.
     * Only the configured settings reach the query string, so setting size = 50 alone sends just
     * size=50.
     */
    suspend fun getExternalForms(parameterConfiguration: GetExternalFormsParameter.() -> Unit = {}): ResultList<ExternalForm>? {
        val param = GetExternalFormsParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/externalForms") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Only exactly 200 counts as success here, so a 204 or any other 2xx also yields null, the
        // same result as an error status.
        return if (response.status == HttpStatusCode.OK) {
            response.body<ResultList<ExternalForm>?>()
        } else null
    }

    /**
     * parameter() converts values with toString, so the constant's name is what gets sent, for
     * example writeMode=ADD_OR_REPLACE.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * upsert and writeMode are independent of each other; when both are set, both query parameters
     * are sent.
     */
    data class AddExternalFormsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    suspend fun addExternalForms(
        requestBody: List<ExternalForm>,
        parameterConfiguration: AddExternalFormsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddExternalFormsParameter().apply(parameterConfiguration)
        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/externalForms") {
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        // Unlike the list query, any status other than 200 raises an exception. The body text is
        // read first so that it travels with the error.
        return if (response.status == HttpStatusCode.OK) {
            response.body<List<AddOrUpdateResult>>()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun updateExternalForms(requestBody: List<ExternalForm>): List<AddOrUpdateResult> {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/externalForms") {
            setBody(requestBody)
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body<List<AddOrUpdateResult>>()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * The forms to delete travel in the DELETE request body rather than in the URL.
     */
    suspend fun deleteExternalForms(requestBody: List<ExternalForm>?): List<AddOrUpdateResult> {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/externalForms") {
            setBody(requestBody)
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body<List<AddOrUpdateResult>>()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun getExternalForm(externalFormId: String): ExternalForm {
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/externalForms/$externalFormId") {
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body<ExternalForm>()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    suspend fun updateExternalForm(externalFormId: String, requestBody: ExternalForm) {
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/externalForms/$externalFormId") {
            setBody(requestBody)
        }
        // Single-item update and delete accept any 2xx status, such as 204, and return nothing.
        // The bulk calls, by contrast, require exactly 200.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deleteExternalForm(externalFormId: String) {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/externalForms/$externalFormId") {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * The fields map one-to-one to the query parameters set in getExternalForms; a field left null
     * leaves its parameter out.
     */
    data class GetExternalFormsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

}
