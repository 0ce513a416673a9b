/*
 * Wraps the assortment endpoints of a remote REST API for one account. Each method builds its URL
 * from baseUrl, the account id and, for single items, the assortment id, then sends the request
 * through the shared HttpClient. Collection calls send a list of Assortment as the request body.
 * Optional query values come from a parameter data class that a caller-supplied lambda fills in.
 * getAssortments returns null on failure, while the other methods throw ApiClientException with
 * the status and the response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Assortment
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
 * baseUrl is joined directly to paths that begin with a slash. For example, base X and account a1
 * give X/accounts/a1/assortments.
 */
class AssortmentsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    data class GetAssortmentsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    suspend fun getAssortments(parameterConfiguration: (GetAssortmentsParameter.() -> Unit) = { }) : ResultList<Assortment>? {
        // The lambda runs on a fresh instance. The default empty lambda leaves every field null,
        // which sends a plain unfiltered request.
        val parameter = GetAssortmentsParameter().apply(parameterConfiguration)

        val url = baseUrl + "/accounts/$koronaAccountId/assortments"

        val response = httpClient.get(url) {
            // Ktor's parameter() adds nothing for a null value, so only the fields the caller set
            // appear in the query string.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
        }
        // Only an exact 200 is decoded. Any other status, including other 2xx codes, gives null
        // instead of an exception.
        return if (response.status != HttpStatusCode.OK) {
            null
        } else response.body()
    }

    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    data class AddAssortmentsParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    suspend fun addAssortments(requestBody: List<Assortment>, parameterConfiguration: (AddAssortmentsParameter.() -> Unit) = { }): List<AddOrUpdateResult> {
        val parameter = AddAssortmentsParameter().apply(parameterConfiguration)

        val url = baseUrl + "/accounts/$koronaAccountId/assortments"

        val response = httpClient.post(url) {
            parameter("upsert", parameter.upsert)
            // A non-null enum is sent through toString, so the query holds its name, for example
            // writeMode=ADD_OR_UPDATE.
            parameter("writeMode", parameter.writeMode)

            setBody(requestBody)
        }
        // The status must be exactly 200. A 201 or 204 throws here even though it is a success
        // code.
        return if (response.status != HttpStatusCode.OK) {
            // The error body is read as text so the exception carries the server's own message
            // along with the status.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else response.body()
    }

    suspend fun updateAssortments(requestBody: List<Assortment>): List<AddOrUpdateResult> {

        val url = baseUrl + "/accounts/$koronaAccountId/assortments"

        val response = httpClient.patch(url) {

            setBody(requestBody)
        }
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else response.body()
    }

    suspend fun deleteAssortments(requestBody: List<Assortment>): List<AddOrUpdateResult> {

        val url = baseUrl + "/accounts/$koronaAccountId/assortments"

        val response = httpClient.delete(url) {

            // The DELETE request carries the list of assortments to remove as its body, because
            // this URL names no single id.
            setBody(requestBody)
        }
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else response.body()
    }

    suspend fun getAssortment(assortmentId: String): Assortment {

        val url = baseUrl + "/accounts/$koronaAccountId/assortments/$assortmentId"

        val response = httpClient.get(url)
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else response.body()
    }

    /**
     * Returns nothing; any status outside 2xx throws ApiClientException.
     */
    suspend fun updateAssortment(assortmentId: String, requestBody: Assortment) {

        val url = baseUrl + "/accounts/$koronaAccountId/assortments/$assortmentId"

        val response = httpClient.patch(url) {

            setBody(requestBody)
        }
        // Unlike the calls above, any 2xx status is accepted here, and no body is decoded since
        // nothing is returned.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deleteAssortment(assortmentId: String) {

        val url = baseUrl + "/accounts/$koronaAccountId/assortments/$assortmentId"

        val response = httpClient.delete(url) {
        }
        // Same rule as updateAssortment: any 2xx status passes, and anything else throws with the
        // response text.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
