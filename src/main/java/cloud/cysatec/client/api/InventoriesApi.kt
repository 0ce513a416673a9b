package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Inventory
import cloud.cysatec.model.InventoryList
import cloud.cysatec.model.InventoryListItem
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
import java.time.OffsetDateTime

/**
 * Every path is built under /accounts/$koronaAccountId, so one instance only ever talks to the
 * single account it was constructed with.
 */
class InventoriesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    /**
     * getInventories
     *
     * Get a list of all inventories.
     * @param parameterConfiguration A lambda used to configure parameters for this endpoint
     * @return [ResultList<Inventory>] containing the data of requested paginated list or null if the response status is not OK
     **/
    suspend fun getInventories(parameterConfiguration: GetInventoriesParameter.() -> Unit = { }): ResultList<Inventory>? {
        // A fresh parameter object is made on every call, so the lambda's changes apply to this
        // request only. With the default empty lambda, no query parameters are sent at all.
        val param = GetInventoriesParameter()
        parameterConfiguration.invoke(param)
        // baseUrl is joined by plain string concatenation, so it must not end in "/" or the
        // request path gets a double slash.
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories")
        val response = httpClient.get(urlString) {
            // Ktor's parameter() appends nothing when the value is null, so any field the caller
            // leaves null is left out of the query rather than sent empty.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("number", param.number)
        }
        // Only 200 counts as success. Any other status, including other 2xx codes, returns null
        // instead of throwing, so null here means the request failed, not that nothing matched.
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            return null
        }
    }

    /**
     * Every field defaults to null, and null fields are omitted from the query, so callers set
     * only the filters they need.
     */
    data class GetInventoriesParameter(
        /** Page index.  */
        var page: Int? = null,
        /** Page size.  */
        var size: Int? = null,
        /** Key to sort results by.  */
        var sort: String? = null,
        /** Revision number to start from.  */
        var revision: Long? = null,
        /** Whether deleted resources should be included in the response.  */
        var includeDeleted: Boolean? = null,
        /** Inventory number to search for.  */
        var number: String? = null,
    )

    /**
     * addInventories
     *
     * Add one or multiple inventories.
     * @param requestBody Inventories to add.
     * @return List<AddOrUpdateResult> containing the data of an array of results for the requested inventories. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun addInventories(requestBody: List<Inventory>): List<AddOrUpdateResult> {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories")
        /**
         * The body is a list, so several inventories go in one request, and the reply holds one
         * AddOrUpdateResult per entry.
         */
        val response = httpClient.post(urlString) {
            setBody(requestBody)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            // The body is read as text before throwing so the exception carries the server's
            // reply. Since only 200 is accepted, a 201 or 204 also lands here.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * getInventoryListItems
     *
     * Get items for an inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param parameterConfiguration A lambda used to configure parameters for this endpoint
     * @return [ResultList<InventoryListItem>] containing the data of requested paginated list or null if the response status is not OK
     **/
    suspend fun getInventoryListItems(inventoryId: String, inventoryListId: String, parameterConfiguration: (GetInventoryListItemsParameter) -> Unit = { }): ResultList<InventoryListItem>? {
        val param = GetInventoryListItemsParameter()
        parameterConfiguration.invoke(param)
        // The ids are spliced into the path as given, without escaping, so each must be a bare id
        // with no "/", "?" or "#" in it.
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items")
        val response = httpClient.get(urlString) {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            return null
        }
    }

    /**
     * Unlike the other two parameter classes, this one has no includeDeleted or number filter.
     */
    data class GetInventoryListItemsParameter(
        /** Page index.  */
        var page: Int? = null,
        /** Page size.  */
        var size: Int? = null,
        /** Key to sort results by.  */
        var sort: String? = null,
        /** Revision number to start from.  */
        var revision: Long? = null,
    )

    /**
     * addInventoryListItems
     *
     * Add new items to an existing inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param requestBody InventoryListItems to be added.
     * @return List<AddOrUpdateResult> containing the data of an array of results for the requested products. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun addInventoryListItems(inventoryId: String, inventoryListId: String, requestBody: List<InventoryListItem>): List<AddOrUpdateResult> {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items")
        val response = httpClient.post(urlString) {
            setBody(requestBody)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * updateInventoryListItems
     *
     * Update multiple inventory list items at once.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param requestBody InventoryListItems to be added or updated.
     * @return List<AddOrUpdateResult> containing the data of an array of results for the requested products. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun updateInventoryListItems(inventoryId: String, inventoryListId: String, requestBody: List<InventoryListItem>): List<AddOrUpdateResult> {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items")
        // This uses the same items path as addInventoryListItems, but with PATCH instead of POST.
        val response = httpClient.patch(urlString) {
            setBody(requestBody)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * bookInventoryList
     *
     * Books an inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     **/
    suspend fun bookInventoryList(inventoryId: String, inventoryListId: String) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/book")
        val response = httpClient.patch(urlString)
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * getInventory
     *
     * Get basic details of inventory.
     * @param inventoryId ID of the inventory.
     * @return [Inventory] containing the data of requested record. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun getInventory(inventoryId: String): Inventory {
        // Single-record reads throw ApiClientException on any non-200 status, whereas the list
        // reads return null.
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId")
        val response = httpClient.get(urlString)
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * updateInventory
     *
     * Update inventory details.
     * @param inventoryId ID of the inventory.
     * @param requestBody Data to be updated.
     **/
    suspend fun updateInventory(inventoryId: String, requestBody: Inventory) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId")
        val response = httpClient.patch(urlString) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * deleteInventory
     *
     * Delete an existing inventory.
     * @param inventoryId ID of the inventory.
     **/
    suspend fun deleteInventory(inventoryId: String) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId")
        val response = httpClient.delete(urlString)
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * getInventoryListItem
     *
     * Get details of an item on an inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param productId ID of the product.
     * @return [InventoryListItem] containing the data of requested record. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun getInventoryListItem(inventoryId: String, inventoryListId: String, productId: String): InventoryListItem {
        // productId is the last path segment, so a list item is addressed by its product.
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items/$productId")
        val response = httpClient.get(urlString)
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * updateInventoryListItem
     *
     * Update an item on an inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param productId ID of the product.
     * @param requestBody Data to be updated.
     **/
    suspend fun updateInventoryListItem(inventoryId: String, inventoryListId: String, productId: String, requestBody: InventoryListItem) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items/$productId")
        val response = httpClient.patch(urlString) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * deleteInventoryListItem
     *
     * Remove an item from an inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param productId ID of the product.
     **/
    suspend fun deleteInventoryListItem(inventoryId: String, inventoryListId: String, productId: String) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId/items/$productId")
        val response = httpClient.delete(urlString)
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * getInventoryList
     *
     * Get details of inventory list.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @return [InventoryList] containing the data of requested record. Throws [ApiClientException] if the response status is not OK
     **/
    suspend fun getInventoryList(inventoryId: String, inventoryListId: String): InventoryList {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId")
        val response = httpClient.get(urlString)
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * updateInventoryList
     *
     * Update inventory list detail.
     * @param inventoryId ID of the inventory.
     * @param inventoryListId ID of the inventory list.
     * @param requestBody Data to be updated.
     **/
    suspend fun updateInventoryList(inventoryId: String, inventoryListId: String, requestBody: InventoryList) {
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists/$inventoryListId")
        val response = httpClient.patch(urlString) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * getInventoryLists
     *
     * Get a list of all inventory lists for a given inventory.
     * @param inventoryId ID of the inventory.
     * @param parameterConfiguration A lambda used to configure parameters for this endpoint
     * @return [ResultList<InventoryList>] containing the data of requested paginated list or null if the response status is not OK
     **/
    suspend fun getInventoryLists(inventoryId: String, parameterConfiguration: (GetInventoryListsParameter) -> Unit = { }): ResultList<InventoryList>? {
        val param = GetInventoryListsParameter()
        parameterConfiguration.invoke(param)
        val urlString = baseUrl.plus("/accounts/$koronaAccountId/inventories/$inventoryId/inventoryLists")
        val response = httpClient.get(urlString) {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // OffsetDateTime values are sent in their toString() form, which is ISO-8601 text
            // including the offset.
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            // The enum is sent as its constant name, BOOKED or IN_PROGRESS, because
            // BookingStatusEnum does not override toString().
            parameter("bookingStatus", param.bookingStatus)
            parameter("number", param.number)
        }
        if (response.status == HttpStatusCode.OK) {
            return response.body()
        } else {
            return null
        }
    }

    /**
     * This has the same paging and filter fields as GetInventoriesParameter, plus creation-time,
     * booking-time and booking-status filters. Either end of a min/max pair may be left null on
     * its own.
     */
    data class GetInventoryListsParameter(
        /** Page index.  */
        var page: Int? = null,
        /** Page size.  */
        var size: Int? = null,
        /** Key to sort results by.  */
        var sort: String? = null,
        /** Revision number to start from.  */
        var revision: Long? = null,
        /** Whether deleted resources should be included in the response.  */
        var includeDeleted: Boolean? = null,
        /** Minimum inventory list creation time.  */
        var minCreateTime: OffsetDateTime? = null,
        /** Maximum inventory list creation time.  */
        var maxCreateTime: OffsetDateTime? = null,
        /** Minimum inventory list booking time.  */
        var minBookingTime: OffsetDateTime? = null,
        /** Maximum inventory list booking time.  */
        var maxBookingTime: OffsetDateTime? = null,
        /** Inventory list booking status (booked/in progress).  */
        var bookingStatus: BookingStatusEnum? = null,
        /** Inventory list number to search for.  */
        var number: String? = null,
    )

    /**
     * The constant names are what goes on the wire, so renaming one changes the query value sent.
     */
    enum class BookingStatusEnum {
        BOOKED, IN_PROGRESS
    }
}
