package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ReceiptItem
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import java.time.OffsetDateTime

/**
 * API for Korona Cloud receipts
 * @param koronaAccountId specifies the account the requests are made for
 * @param baseUrl base address of the API
 *
 */
class ReceiptsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String): CloudApi {

    /**
     * Get a receipt
     * @param receiptId Receipt id
     * @param parameterConfiguration sets the optional query parameters
     * @return Receipt
     * @throws ApiClientException if the API does not answer with 200
     */
    suspend fun getReceipt(receiptId: String, parameterConfiguration: GetReceiptParameter.() -> Unit = {}): Receipt {
        // The caller's block runs on a fresh instance each call, so settings never carry over
        // between requests.
        val param = GetReceiptParameter().apply(parameterConfiguration)
        val urlString = "$baseUrl/accounts/$koronaAccountId/receipts/$receiptId"
        val response = httpClient.request {
            method = HttpMethod.Get
            url(urlString)
            // Left out of the query unless the caller sets it, leaving the server default in
            // effect.
            parameter("voidedItems",param.voidedItems)
        }
        if (response.status != HttpStatusCode.OK) {
            // The error body is read as text here so it travels with the exception alongside the
            // status.
            throw ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Vars so the configuration lambda can assign them; null means the parameter is not sent.
     */
    data class GetReceiptParameter(var voidedItems: Boolean? = null)

    /**
     * Retrieves a specific receipt item
     *
     * @param receiptId Receipt id
     * @param receiptItemId item of receipt
     * @return ReceiptItem
     * @throws ApiClientException if the API does not answer with 200
     */
    suspend fun getReceiptItem(
        receiptId: String,
        receiptItemId: String
    ): ReceiptItem {
        val urlString = "$baseUrl/accounts/$koronaAccountId/receipts/$receiptId/items/$receiptItemId"
        val response = httpClient.request {
            method = HttpMethod.Get
            url(urlString)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}",response.status,response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Query receipts
     * @param parameterConfiguration sets the optional query parameters
     * @return ResultList<Receipt>, or null if the API does not answer with 200
     */
    suspend fun getReceipts(parameterConfiguration: GetReceiptsParameter.() -> Unit = {}): ResultList<Receipt>? {
        val param = GetReceiptsParameter().apply(parameterConfiguration)
        val urlString = "$baseUrl/accounts/$koronaAccountId/receipts"
        val response = httpClient.request {
            method = HttpMethod.Get
            url(urlString)
            // Ktor's parameter() skips null values, so only fields the caller set reach the query;
            // the default empty block sends no query parameters at all.
            parameter("page",param.page)
            parameter("size",param.size)
            parameter("sort",param.sort)
            parameter("revision",param.revision)
            parameter("pointOfSale",param.pointOfSale)
            parameter("organizationalUnit",param.organizationalUnit)
            parameter("zCount",param.zCount)
            // OffsetDateTime values are sent as their toString form, i.e. ISO-8601 with the offset
            // included.
            parameter("minCreateTime",param.minCreateTime)
            parameter("maxCreateTime",param.maxCreateTime)
            parameter("number",param.number)
            parameter("minBookingTime",param.minBookingTime)
            parameter("maxBookingTime",param.maxBookingTime)
            parameter("voidedItems",param.voidedItems)
            parameter("orderNumber",param.orderNumber)
            parameter("omitPageCounts",param.omitPageCounts)
        }
        // Unlike getReceipt and getReceiptItem, any status other than 200 yields null instead of
        // an exception, so the caller never sees the failing status or body.
        return when(response.status) {
            HttpStatusCode.OK -> response.body()
            else -> null
        }
    }

    /**
     * Every field defaults to null, which keeps its query parameter out of the request.
     */
    data class GetReceiptsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var pointOfSale: String? = null,
        var organizationalUnit: String? = null,
        var zCount: Long? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var number: String? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var voidedItems: Boolean? = null,
        var orderNumber: String? = null,
        var omitPageCounts: Boolean? = null,
    )
}
