/*
 * Wraps the stock receipt endpoints of one account as suspend calls. Each method builds a URL from
 * baseUrl, the account id and any path ids, sends one request through the shared HttpClient, and
 * turns the status into a result. Bulk writes and single reads decode the body only on exactly 200
 * and otherwise throw ApiClientException with the status and raw body text. Writes with no return
 * value accept any 2xx, while the two list queries return null instead of throwing. Query options
 * come from mutable parameter holders that a caller lambda fills in before the request is sent.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StockReceipt
import cloud.cysatec.model.StockReceiptItem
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
import io.ktor.http.isSuccess

/**
 * Holds only the three constructor values, so one instance can be reused for every call against
 * the same account.
 */
class StockReceiptsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Used only as the bookingStatus filter of getStockReceipts, where it is sent as the
     * constant's name, such as IN_PROGRESS.
     */
    enum class BookingStatusEnum { BOOKED, IN_PROGRESS }

    suspend fun addStockReceiptItems(
        stockReceiptId: String,
        requestBody:
            kotlin.collections.List<StockReceiptItem>,
    ): kotlin.collections.List<AddOrUpdateResult> {
        // Ids are joined exactly as given, so baseUrl B, account A and receipt R give
        // B/accounts/A/stockReceipts/R/items.
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items"
        val response: HttpResponse =
            httpClient.post(url) {
        // The list is handed to setBody unchanged; how it is encoded depends on the HttpClient
        // passed in.
        setBody(requestBody)
        }
        // Only exactly 200 counts as success here, so a 201 or 204 falls through to the throw
        // below.
        if (response.status == HttpStatusCode.OK) {
            // body() decodes into the function's return type, a list of AddOrUpdateResult.
            return response.body()
        }
        // The exception carries the numeric status in its message, the status object and the
        // response text.
        throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText(),
        )
    }

    /**
     * Posts all receipts to the collection in one request and returns the decoded per-entry
     * results on 200.
     */
    suspend fun addStockReceipts(
        requestBody:
            kotlin.collections.List<StockReceipt>,
    ): kotlin.collections.List<AddOrUpdateResult> {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts"
        val response: HttpResponse =
            httpClient.post(url) {
        setBody(requestBody)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        }
        throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText(),
        )
    }

    /**
     * Sends a PATCH with no body to the book action of one receipt; success yields Unit and
     * nothing is decoded.
     */
    suspend fun bookStockReceipt(
        stockReceiptId: String,
    ) {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/book"
        // Any status outside 2xx throws ApiClientException.
        val response = httpClient.patch(url) {
        }
        // isSuccess covers 200 through 299, which is wider than the exact 200 check used by the
        // decoding methods.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Addresses one item by productId inside the given receipt and returns nothing on success.
     */
    suspend fun deleteStockReceiptItem(
        stockReceiptId: String,
        productId: String,
    ) {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items/" +
                productId
        val response = httpClient.delete(url) {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Fetches one receipt and decodes it only on 200; any other status throws.
     */
    suspend fun getStockReceipt(
        stockReceiptId: String,
    ): StockReceipt {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId
        val response: HttpResponse =
            httpClient.get(url) {
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        }
        throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText(),
        )
    }

    /**
     * Reads one item of a receipt, keyed by productId, with the same 200-or-throw rule as
     * getStockReceipt.
     */
    suspend fun getStockReceiptItem(
        stockReceiptId: String,
        productId: String,
    ): StockReceiptItem {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items/" +
                productId
        val response: HttpResponse =
            httpClient.get(url) {
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        }
        throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText(),
        )
    }

    /**
     * Every field starts as null and is declared var so the caller's configuration lambda can
     * assign only the ones it needs.
     */
    data class GetStockReceiptItemsParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
    )

    /**
     * Unlike the other reads, any status other than 200 yields null here, so callers cannot tell a
     * missing receipt from a server error.
     */
    suspend fun getStockReceiptItems(
        stockReceiptId: String,
        parameterConfiguration: GetStockReceiptItemsParameter.() -> Unit =
            { },
    ): ResultList<StockReceiptItem>? {
        // A fresh holder is built for each call and then the caller's lambda runs on it, for
        // example { page = 2; size = 50 }.
        val parameter = GetStockReceiptItemsParameter()
        parameter.parameterConfiguration()
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items"
        val response: HttpResponse =
            httpClient.get(url) {
        // Ktor's parameter skips null values, so with page 2 and size 50 set the query is
        // page=2&size=50 and the rest are omitted.
        parameter("page", parameter.page)
        parameter("size", parameter.size)
        parameter("sort", parameter.sort)
        parameter("revision", parameter.revision)
        }
        // The body is only decoded on 200; for every other status it is never read.
        return when (response.status) {
        HttpStatusCode.OK -> {
        response.body()
        }
        else -> null
        }
    }

    /**
     * Filters for the receipt list; as with the items holder, each one is null until the caller's
     * lambda sets it.
     */
    data class GetStockReceiptsParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var minCreateTime: java.time.OffsetDateTime? = null,
        var maxCreateTime: java.time.OffsetDateTime? = null,
        var minBookingTime: java.time.OffsetDateTime? = null,
        var maxBookingTime: java.time.OffsetDateTime? = null,
        var organizationalUnit: kotlin.String? = null,
        var sourceOrganizationalUnit: kotlin.String? = null,
        var bookingStatus: BookingStatusEnum? = null,
        var number: kotlin.String? = null,
    )

    /**
     * Applies the caller's filters to a new holder and queries the whole receipt collection of the
     * account.
     */
    suspend fun getStockReceipts(
        parameterConfiguration: GetStockReceiptsParameter.() -> Unit =
            { },
    ): ResultList<StockReceipt>? {
        val parameter = GetStockReceiptsParameter()
        parameter.parameterConfiguration()
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts"
        val response: HttpResponse =
            httpClient.get(url) {
        parameter("page", parameter.page)
        parameter("size", parameter.size)
        parameter("sort", parameter.sort)
        parameter("revision", parameter.revision)
        parameter("includeDeleted", parameter.includeDeleted)
        // The time bounds are sent through their toString form, which for OffsetDateTime is
        // ISO-8601 text with its offset.
        parameter("minCreateTime", parameter.minCreateTime)
        parameter("maxCreateTime", parameter.maxCreateTime)
        parameter("minBookingTime", parameter.minBookingTime)
        parameter("maxBookingTime", parameter.maxBookingTime)
        parameter("organizationalUnit", parameter.organizationalUnit)
        parameter("sourceOrganizationalUnit", parameter.sourceOrganizationalUnit)
        parameter("bookingStatus", parameter.bookingStatus)
        parameter("number", parameter.number)
        }
        // Same mapping as getStockReceiptItems: decode on 200, otherwise return null without
        // reading the body.
        return when (response.status) {
        HttpStatusCode.OK -> {
        response.body()
        }
        else -> null
        }
    }

    /**
     * Sends the full receipt as the PATCH body to the receipt's own URL; success returns nothing.
     */
    suspend fun updateStockReceipt(
        stockReceiptId: String,
        requestBody: StockReceipt,
    ) {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId
        val response = httpClient.patch(url) {
        setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Patches one item of a receipt with the given body and throws on any status outside 2xx.
     */
    suspend fun updateStockReceiptItem(
        stockReceiptId: String,
        productId: String,
        requestBody: StockReceiptItem,
    ) {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items/" +
                productId
        val response = httpClient.patch(url) {
        setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Bulk PATCH of the items collection; unlike the single-item update, it requires exactly 200
     * and returns the decoded per-entry results.
     */
    suspend fun updateStockReceiptItems(
        stockReceiptId: String,
        requestBody:
            kotlin.collections.List<StockReceiptItem>,
    ): kotlin.collections.List<AddOrUpdateResult> {
        val url =
            baseUrl +
                "/accounts/" +
                koronaAccountId +
                "/stockReceipts/" +
                stockReceiptId +
                "/items"
        val response: HttpResponse =
            httpClient.patch(url) {
        setBody(requestBody)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        }
        throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText(),
        )
    }

}
