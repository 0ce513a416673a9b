/*
 * Wraps the HTTP endpoints for stock adjustments and their line items under one account, and
 * builds every URL from baseUrl and koronaAccountId. Each method sends a single request through
 * the shared HttpClient, then either decodes the body into the model type or reacts to the status.
 * The list reads and the single-item read return null on any status other than 200. Writes and
 * getStockAdjustment throw ApiClientException, which carries the status and the raw body text.
 * Items are addressed by productId beneath their adjustment, so item calls need the parent
 * adjustment id as well as the product id.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StockAdjustment
import cloud.cysatec.model.StockAdjustmentItem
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
import java.time.OffsetDateTime

/**
 * The three constructor values stay fixed for the instance's lifetime. Every path is appended as
 * "$baseUrl/accounts/...", so a trailing slash on baseUrl would produce a doubled slash.
 */
public class StockAdjustmentsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Filter set for the list query. Every field starts null and is sent only when the caller sets
     * it, so an empty configuration block sends no query parameters at all.
     */
    public data class GetStockAdjustmentsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minFinishTime: OffsetDateTime? = null,
        var maxFinishTime: OffsetDateTime? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var warehouse: String? = null,
        var bookingStatus: BookingStatusEnum? = null,
        var number: String? = null,
        var receiptNumber: String? = null,
    )

    /**
     * The configuration lambda runs against a fresh parameter object. For example,
     * getStockAdjustments { size = 50; bookingStatus = BookingStatusEnum.BOOKED } yields a query
     * with only size=50 and bookingStatus=BOOKED.
     */
    public suspend fun getStockAdjustments(parameterConfiguration: GetStockAdjustmentsParameter.() -> Unit = {}): ResultList<StockAdjustment>? {
        val param = GetStockAdjustmentsParameter().apply(parameterConfiguration)

        val httpResponse = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments")

            // Ktor's parameter skips null values and otherwise appends toString(). Time bounds
            // therefore go out in OffsetDateTime's ISO-8601 form, and the enum goes out as its
            // constant name.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minFinishTime", param.minFinishTime)
            parameter("maxFinishTime", param.maxFinishTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            parameter("warehouse", param.warehouse)
            parameter("bookingStatus", param.bookingStatus)
            parameter("number", param.number)
            parameter("receiptNumber", param.receiptNumber)
        }

        // Only an exact 200 is decoded. Any other status, including other 2xx codes, yields null
        // and discards the response body, so callers cannot tell one failure from another.
        if (httpResponse.status != HttpStatusCode.OK) return null

        return httpResponse.body()
    }

    /**
     * Sends the whole list in one POST and returns the server's per-entry results, decoded as a
     * list of AddOrUpdateResult.
     */
    public suspend fun addStockAdjustments(requestBody: List<StockAdjustment>): List<AddOrUpdateResult> {
        val httpResponse = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments")

            setBody(requestBody)
        }

        // This check requires exactly 200, unlike the methods that accept any 2xx. A 201 or 204
        // would therefore raise ApiClientException even though both are success codes.
        if (httpResponse.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())

        return httpResponse.body()
    }

    /**
     * The constants' names are what reach the query string, so renaming one changes the filter
     * value that is sent.
     */
    public enum class BookingStatusEnum {
        BOOKED,
        IN_PROGRESS,
    }

    /**
     * Books the adjustment via a PATCH with no body. Any 2xx status is accepted, and nothing is
     * decoded.
     */
    public suspend fun bookStockAdjustment(stockAdjustmentId: String) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/book")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Unlike getStockAdjustmentItem, a missing or failed lookup here throws instead of returning
     * null.
     */
    public suspend fun getStockAdjustment(stockAdjustmentId: String): StockAdjustment {
        val httpResponse = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId")
        }

        if (httpResponse.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())

        return httpResponse.body()
    }

    /**
     * Sends the given model as the PATCH body. Any 2xx counts as success, and the response body is
     * ignored.
     */
    public suspend fun updateStockAdjustment(
        stockAdjustmentId: String,
        requestBody: StockAdjustment
    ) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId")

            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Follows the same rule as the list filter, where null means omitted, but covers only paging,
     * sorting and revision.
     */
    public data class GetStockAdjustmentItemsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
    )

    public suspend fun getStockAdjustmentItems(
        stockAdjustmentId: String,
        parameterConfiguration: GetStockAdjustmentItemsParameter.() -> Unit = {}
    ): ResultList<StockAdjustmentItem>? {
        val param = GetStockAdjustmentItemsParameter().apply(parameterConfiguration)

        val httpResponse = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items")

            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
        }

        // As with the adjustment list, any status but 200 returns null.
        if (httpResponse.status != HttpStatusCode.OK) return null

        return httpResponse.body()
    }

    /**
     * Posts new items under the adjustment. Like addStockAdjustments, it needs exactly 200.
     */
    public suspend fun addStockAdjustmentItems(
        stockAdjustmentId: String,
        requestBody: List<StockAdjustmentItem>
    ): List<AddOrUpdateResult> {
        val httpResponse = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items")

            setBody(requestBody)
        }

        if (httpResponse.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())

        return httpResponse.body()
    }

    /**
     * This batch update uses PATCH on the items collection. Unlike the single-item
     * updateStockAdjustmentItem, it decodes a result list and needs exactly 200.
     */
    public suspend fun updateStockAdjustmentItems(
        stockAdjustmentId: String,
        requestBody: List<StockAdjustmentItem>
    ): List<AddOrUpdateResult> {
        val httpResponse = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items")

            setBody(requestBody)
        }

        if (httpResponse.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())

        return httpResponse.body()
    }

    /**
     * Returns null rather than throwing when the item is missing or the status is anything other
     * than 200.
     */
    public suspend fun getStockAdjustmentItem(
        stockAdjustmentId: String,
        productId: String
    ): StockAdjustmentItem? {
        val httpResponse = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items/$productId")
        }

        if (httpResponse.status != HttpStatusCode.OK) return null

        return httpResponse.body()
    }

    /**
     * Single-item counterpart of updateStockAdjustmentItems. Any 2xx passes, and nothing is
     * returned.
     */
    public suspend fun updateStockAdjustmentItem(
        stockAdjustmentId: String,
        productId: String,
        requestBody: StockAdjustmentItem
    ) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items/$productId")

            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    public suspend fun deleteStockAdjustmentItem(
        stockAdjustmentId: String,
        productId: String
    ) {
        // Deletes one item by product id. Any 2xx passes, and a failure throws with the body text
        // attached.
        val response = httpClient.delete {
            url("$baseUrl/accounts/$koronaAccountId/stockAdjustments/$stockAdjustmentId/items/$productId")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
}
