/*
 * Wraps one account's sales-tax endpoints in suspend functions on a Ktor HttpClient. Every URL is
 * baseUrl plus "/accounts/{id}/salesTaxes", so a trailing slash on baseUrl gives a double slash.
 * The list query returns null on any status other than 200. Add, update, delete and single fetch
 * throw ApiClientException instead. The write calls send a list of SalesTax as the body and decode
 * a list of AddOrUpdateResult.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.SalesTax
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Holds the client, account id and base URL, and builds no state between calls, so instances can
 * be shared.
 */
class SalesTaxesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Every field defaults to null, and Ktor's parameter() skips null values, so only fields the
     * caller sets reach the query string.
     */
    data class GetSalesTaxesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    suspend fun getSalesTaxes(
        parameterConfiguration: GetSalesTaxesParameter.() -> Unit = {}
    ): ResultList<SalesTax>? {
        // The builder lambda runs on a fresh instance, so getSalesTaxes { page = 2; size = 50 }
        // sends only page=2&size=50.
        val param = GetSalesTaxesParameter()
        parameterConfiguration(param)
        val response: HttpResponse = httpClient.get(baseUrl + "/accounts/$koronaAccountId/salesTaxes") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Any other status, even another 2xx such as 204, yields null with no error detail.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    data class AddSalesTaxesParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * parameter() sends the enum's toString(), so the constant name is the wire value, e.g.
     * writeMode=ADD_OR_UPDATE.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    suspend fun addSalesTaxes(
        requestBody: List<SalesTax>,
        parameterConfiguration: AddSalesTaxesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val param = AddSalesTaxesParameter()
        parameterConfiguration(param)
        val response: HttpResponse = httpClient.post(baseUrl + "/accounts/$koronaAccountId/salesTaxes") {
            // upsert and writeMode are sent independently, so setting both puts both in the query.
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            // The message carries only the numeric code; the raw body is kept on the exception for
            // diagnosis.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateSalesTaxes(
        requestBody: List<SalesTax>
    ): List<AddOrUpdateResult> {
        val response: HttpResponse = httpClient.patch(baseUrl + "/accounts/$koronaAccountId/salesTaxes") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun deleteSalesTaxes(
        requestBody: List<SalesTax>
    ): List<AddOrUpdateResult> {
        // The items to delete travel in the DELETE request body, not in the URL.
        val response: HttpResponse = httpClient.delete(baseUrl + "/accounts/$koronaAccountId/salesTaxes") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun getSalesTax(
        salesTaxId: String
    ): SalesTax {
        // salesTaxId is concatenated into the path as given, and a non-200 status, such as not
        // found, throws rather than returning null.
        val response: HttpResponse = httpClient.get(baseUrl + "/accounts/$koronaAccountId/salesTaxes/$salesTaxId")
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }
}
