/*
 * Wraps the item-sequence endpoints of one account as suspend calls over a Ktor HttpClient, and
 * every URL is built from baseUrl and koronaAccountId. The paged list read returns null on any
 * status other than 200. The batch calls and the single read throw ApiClientException unless the
 * status is exactly 200, and single update and delete accept any 2xx. Optional query values are
 * gathered by running the caller's lambda on a new parameter object before each request is sent.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ItemSequence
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

class ItemSequencesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    /**
     * @return the page of item sequences, or null if the API does not answer with 200 OK
     */
    suspend fun getItemSequences(parameterConfiguration: GetItemSequencesParameter.() -> Unit = {}): ResultList<ItemSequence>? {

        // A new object per call means every field starts null, so settings never carry over
        // between calls; for example, getItemSequences { page = 2; size = 50 } sets only those
        // two.
        val parameters = GetItemSequencesParameter()
        parameterConfiguration(parameters)
        return httpClient.get(
            "${baseUrl}/accounts/${koronaAccountId}/itemSequences"
        ) {
            // Ktor's parameter() skips null values, so only fields the caller set appear in the
            // query string.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
        }.apply { if (this.status != HttpStatusCode.OK) return null }.body()
    }

    /**
     * Each field maps to the query parameter of the same name.
     */
    data class GetItemSequencesParameter(
        var page: Int? = null, var size: Int? = null, var sort: String? = null,
        var revision: Long? = null, var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    suspend fun addItemSequences(
        requestBody: List<ItemSequence>,
        parameterConfiguration: AddItemSequencesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameters = AddItemSequencesParameter()
        parameterConfiguration(parameters)
        return httpClient.post("${baseUrl}/accounts/${koronaAccountId}/itemSequences") {
            // Ktor adds non-null values via toString(), so writeMode is sent as its enum name,
            // such as ADD_OR_UPDATE.
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }.apply {
            // The check is for exactly 200, so any other status, including another 2xx, throws
            // with the status and raw body text.
            if (this.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${this.status.value}", this.status, this.bodyAsText())
            }
        }.body()
    }

    data class AddItemSequencesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * Only these three names can be sent as writeMode.
     */
    enum class WriteModeEnum() {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    suspend fun updateItemSequences(requestBody: List<ItemSequence>): List<AddOrUpdateResult> {
        // The whole list goes in one PATCH, and the result list is decoded only after a 200.
        return httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/itemSequences") {
            setBody(requestBody)
        }.apply {
            if (this.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${this.status.value}", this.status, this.bodyAsText())
            }
        }.body<List<AddOrUpdateResult>>()
    }

    suspend fun deleteItemSequences(requestBody: List<ItemSequence>): List<AddOrUpdateResult> {
        // The items to delete travel in the DELETE request body, not in the URL.
        return httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/itemSequences") {
            setBody(requestBody)
        }.apply {
            if (this.status != HttpStatusCode.OK) {
                throw ApiClientException("Api returned ${this.status.value}", this.status, this.bodyAsText())
            }
        }.body<List<AddOrUpdateResult>>()
    }

    suspend fun getItemSequence(itemSequenceId: String): ItemSequence {
        // The id is placed directly into the path as given.
        return httpClient.get("${baseUrl}/accounts/${koronaAccountId}/itemSequences/${itemSequenceId}")
            .apply {
                if (this.status != HttpStatusCode.OK) {
                    throw ApiClientException("Api returned ${this.status.value}", this.status, this.bodyAsText())
                }
            }.body()
    }

    /**
     * Any status outside 2xx throws ApiClientException.
     */
    suspend fun updateItemSequence(itemSequenceId: String, requestBody: ItemSequence) {
        val response = httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/itemSequences/${itemSequenceId}") {
            setBody(requestBody)
        }
        // isSuccess accepts 200 through 299, so 204 No Content passes, and on success the response
        // body is never read.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }


    /**
     * Any status outside 2xx throws ApiClientException.
     */
    suspend fun deleteItemSequence(itemSequenceId: String) {
        val response = httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/itemSequences/${itemSequenceId}")
        // Same 2xx rule as updateItemSequence; nothing is returned on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
