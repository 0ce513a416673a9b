package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StockOrder
import cloud.cysatec.model.StockOrderItem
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
import java.time.OffsetDateTime

/**
 * Contains methods for accessing the stock order endpoints of the API
 */
class StockOrdersApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Values go on the wire by their constant names, so renaming a constant changes the query
     * value.
     */
    enum class BookingStatusEnum {
        BOOKED,
        IN_PROGRESS
    }


    /**
     * Every field defaults to null, which keeps it out of the request.
     */
    data class GetStockOrderItemsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null

    )

    /**
     * Get stock order items.
     * @param stockOrderId Id of the stock order to return the items for.
     * 
     * @return [ResultList] Success. Response body contains the requested ResultList, or null if the response status is not 200.
     */
    suspend fun getStockOrderItems(
        stockOrderId: kotlin.String,
        parameterConfiguration: GetStockOrderItemsParameter.() -> Unit = {}
    ): ResultList<StockOrderItem>? {
        // A new parameter object is built on every call, so settings from one call never carry
        // over into the next.
        val param = GetStockOrderItemsParameter().apply(parameterConfiguration)

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items") {
                    parameter("page", param.page)
                    parameter("size", param.size)
                    parameter("sort", param.sort)
                    parameter("revision", param.revision)
                }
        // Any status other than exactly 200, including other 2xx codes, gives null instead of an
        // exception, so a failed call and a missing result look the same to the caller.
        if(response.status != HttpStatusCode.OK) return null
        return response.body()

        
    }
    

    /**
     * Add stock order items.
     * @param stockOrderId Id of the stock order to add the items for.
     * 
     * @return List<[AddOrUpdateResult]> Success
     */
    suspend fun addStockOrderItems(stockOrderId: kotlin.String, requestBody: kotlin.collections.List<StockOrderItem>): List<AddOrUpdateResult> {

        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items") {
            setBody(requestBody)
        }
        // Only 200 counts as success, so a 201 or 204 also throws. The exception keeps the status
        // and the raw body text so the caller can read the server's error.
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()

        
    }
    

    /**
     * Update stock order items.
     * @param stockOrderId Id of the stock order to update the items for.
     * 
     * @return List<[AddOrUpdateResult]> Success
     */
    suspend fun updateStockOrderItems(stockOrderId: kotlin.String, requestBody: kotlin.collections.List<StockOrderItem>): List<AddOrUpdateResult> {

        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items") {
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()

        
    }
    

    /**
     * Every filter defaults to null and is then omitted, so an empty configuration block fetches
     * with no filters at all.
     */
    data class GetStockOrdersParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var organizationalUnit: String? = null,
        var sourceOrganizationalUnit: String? = null,
        var bookingStatus: BookingStatusEnum? = null,
        var number: String? = null,
        var finalized: Boolean? = null,
        var includeItems: Boolean? = null

    )

    /**
     * Get stock orders.
     * 
     * @return [ResultList] Success. Response body contains the requested ResultList, or null if the response status is not 200.
     */
    suspend fun getStockOrders(
        parameterConfiguration: GetStockOrdersParameter.() -> Unit = {}
    ): ResultList<StockOrder>? {
        // A new parameter object is built per call, so the many optional filters cannot leak
        // between requests.
        val param = GetStockOrdersParameter().apply(parameterConfiguration)

        // Ktor's parameter() skips null values, so only the fields set in the configuration block
        // reach the query string. Time bounds are sent through toString() in ISO-8601 offset form,
        // and the enum by its constant name, e.g. bookingStatus=IN_PROGRESS.
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/stockOrders") {
                    parameter("page", param.page)
                    parameter("size", param.size)
                    parameter("sort", param.sort)
                    parameter("revision", param.revision)
                    parameter("includeDeleted", param.includeDeleted)
                    parameter("minCreateTime", param.minCreateTime)
                    parameter("maxCreateTime", param.maxCreateTime)
                    parameter("minBookingTime", param.minBookingTime)
                    parameter("maxBookingTime", param.maxBookingTime)
                    parameter("organizationalUnit", param.organizationalUnit)
                    parameter("sourceOrganizationalUnit", param.sourceOrganizationalUnit)
                    parameter("bookingStatus", param.bookingStatus)
                    parameter("number", param.number)
                    parameter("finalized", param.finalized)
                    parameter("includeItems", param.includeItems)
                }
        // As with the item list, every status but 200 comes back as null.
        if(response.status != HttpStatusCode.OK) return null
        return response.body()

        
    }
    

    /**
     * Add stock orders.
     * 
     * @return List<[AddOrUpdateResult]> Success
     */
    suspend fun addStockOrders(requestBody: kotlin.collections.List<StockOrder>): List<AddOrUpdateResult> {

        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/stockOrders") {
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()

        
    }
    

    /**
     * Book a stock order.
     * @param stockOrderId Id of the stock order to book.
     */
    suspend fun bookStockOrder(stockOrderId: kotlin.String) {

        // Any status outside 2xx throws ApiClientException.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/book")
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        
    }
    

    /**
     * Get a stock order item
     * @param stockOrderId Id of the stock order to return the item for.
     * @param productId Id of the product to return the item for.
     * 
     * @return [StockOrderItem] Success
     */
    suspend fun getStockOrderItem(stockOrderId: kotlin.String, productId: kotlin.String): StockOrderItem {

        // Both ids are placed into the path exactly as given.
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items/$productId") {
                }
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()

        
    }
    

    /**
     * Update a stock order item.
     * @param stockOrderId Id of the stock order to update the item for.
     * @param productId Id of the product to update the item for.
     */
    suspend fun updateStockOrderItem(stockOrderId: kotlin.String, productId: kotlin.String, requestBody: StockOrderItem) {

        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items/$productId") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        

        
    }
    

    /**
     * Delete a stock order item
     * @param stockOrderId Id of the stock order to remove the item from.
     * @param productId Id of the product to delete the item for.
     */
    suspend fun deleteStockOrderItem(stockOrderId: kotlin.String, productId: kotlin.String) {

        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/items/$productId") {
                }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        

        
    }
    

    /**
     * Finalize a stock order.
     * @param stockOrderId Id of the stock order to finalize.
     */
    suspend fun finalizeStockOrder(stockOrderId: kotlin.String) {

        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId/finalize")
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        
    }
    

    data class GetStockOrderParameter(
        var includeItems: Boolean? = null

    )

    /**
     * Get a specific stock order.
     * @param stockOrderId Id of the stock order to be returned.
     * 
     * @return [StockOrder] Success
     */
    suspend fun getStockOrder(
        stockOrderId: kotlin.String,
        parameterConfiguration: GetStockOrderParameter.() -> Unit = {}
    ): StockOrder {
        // A new parameter object per call. Leaving includeItems null omits it from the query
        // entirely.
        val param = GetStockOrderParameter().apply(parameterConfiguration)

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId") {
                    parameter("includeItems", param.includeItems)
                }
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()

        
    }
    

    /**
     * Update a specific stock order.
     * @param stockOrderId Id of the stock order to update.
     */
    suspend fun updateStockOrder(stockOrderId: kotlin.String, requestBody: StockOrder) {

        // Unlike getStockOrder, which throws on anything but 200, any 2xx counts as success.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/stockOrders/$stockOrderId") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        

        
    }

}
