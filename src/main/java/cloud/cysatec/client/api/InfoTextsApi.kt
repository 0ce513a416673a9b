/*
 * Wraps the info-text endpoints of one account on a remote HTTP service, building each request by
 * hand with Ktor and running it through the injected HttpClient. Every method builds its URL from
 * baseUrl and koronaAccountId, which are fixed at construction. The list call returns null on any
 * status other than 200. The write calls and the single fetch throw ApiClientException, carrying
 * the status and the response text. Optional query settings come in through lambdas that configure
 * a fresh parameter object on each call.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.InfoText
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class InfoTextsApi (
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
): CloudApi {

    /**
     * A field left null is left out of the query string, because Ktor's parameter() adds nothing
     * for a null value.
     */
    data class GetInfoTextsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )
    suspend fun getInfoTexts(parameterConfiguration: GetInfoTextsParameter.() -> Unit = { }): ResultList<InfoText>? {
        val param = GetInfoTextsParameter()
        // The caller's lambda runs on a new instance each call, so settings never carry over. For
        // example, getInfoTexts { page = 2; size = 50 } adds only page=2 and size=50 to the query.
        parameterConfiguration.invoke(param)
        val url = "$baseUrl/accounts/$koronaAccountId/infoTexts"

        val requestBuilder = HttpRequestBuilder()
        requestBuilder.url(url)
        requestBuilder.parameter("page", param.page)
        requestBuilder.parameter("size", param.size)
        requestBuilder.parameter("sort", param.sort)
        requestBuilder.parameter("revision", param.revision)
        requestBuilder.parameter("includeDeleted", param.includeDeleted)
        requestBuilder.parameter("number", param.number)
        requestBuilder.method = HttpMethod.Get
        val response = HttpStatement(requestBuilder, httpClient).execute()
        // Any status other than exactly 200, including other 2xx codes, returns null instead of
        // throwing, unlike every other method here.
        return if (response.status != HttpStatusCode.OK) {
            null
        } else {
            response.body<ResultList<InfoText>>()
        }
    }

    /**
     * The chosen constant is sent as its name through toString, for example
     * writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE}
    data class AddInfoTextsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )
    suspend fun addInfoTexts(
        requestBody: List<InfoText>,
        parameterConfiguration: AddInfoTextsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddInfoTextsParameter()
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/infoTexts"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.method = HttpMethod.Post
        requestBuilder.url(url)
        // upsert is still sent whenever it is set, alongside writeMode.
        requestBuilder.parameter("upsert", param.upsert)
        requestBuilder.parameter("writeMode", param.writeMode)
        // Turning the list into a request body depends on how the injected HttpClient is
        // configured for serialization.
        requestBuilder.setBody(requestBody)
        val response = HttpStatement(requestBuilder, httpClient).execute()
        if (response.status != HttpStatusCode.OK) {
            // The error body is read as text before throwing, so the server's message travels with
            // the exception.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * PATCH sends the same list shape as add, but takes no query options.
     */
    suspend fun updateInfoTexts(requestBody: List<InfoText>): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/infoTexts"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.method = HttpMethod.Patch
        requestBuilder.url(url)
        requestBuilder.setBody(requestBody)
        val response = HttpStatement(requestBuilder, httpClient).execute()
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * DELETE carries the items to remove in its request body, and the response has one result
     * entry per item.
     */
    suspend fun deleteInfoTexts(requestBody: List<InfoText>): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/infoTexts"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.method = HttpMethod.Delete
        requestBuilder.url(url)
        requestBuilder.setBody(requestBody)
        val response = HttpStatement(requestBuilder, httpClient).execute()
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }
    suspend fun getInfoText(infoTextId: String): InfoText {
        val url = "$baseUrl/accounts/$koronaAccountId/infoTexts/$infoTextId"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.url(url)
        requestBuilder.method = HttpMethod.Get
        val response =
            HttpStatement(requestBuilder, httpClient).execute()
        // Here a status other than 200 throws, so a normal return always holds a decoded InfoText.
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else {
            response.body()
        }
    }
}
