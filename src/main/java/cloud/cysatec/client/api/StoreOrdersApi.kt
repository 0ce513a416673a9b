/*
 * Wraps the store-order endpoints of an account-scoped REST API over a shared ktor HttpClient.
 * Each call builds its URL from baseUrl, the account id and path segments, sends one request, and
 * checks the status before decoding. Optional query filters come through small mutable parameter
 * classes that the caller fills in a configuration lambda before the request is built; only
 * non-null fields become query parameters. The two list reads return null on any status but 200.
 * Calls that return a body throw ApiClientException on anything but 200. Calls without a result
 * accept any 2xx status.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StoreOrder
import cloud.cysatec.model.StoreOrderItem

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
 * Keeps no mutable state of its own: the client, account id and base URL are fixed at construction
 * and reused in every request path, so one instance addresses one account.
 */
class StoreOrdersApi(

    private val httpClient: HttpClient,

    private val koronaAccountId: String,

    private val baseUrl: String) : CloudApi {

    // Returns null when the API does not answer with 200 OK.
    suspend fun getStoreOrderItems(
        storeOrderId: String,
        parameterConfiguration: GetStoreOrderItemsParameter.() -> Unit = {}
    ): ResultList<StoreOrderItem>? {
        // A fresh parameter object is made per call and the caller's lambda mutates it; with the
        // default empty lambda both fields stay null and no query string is sent.
        val param = GetStoreOrderItemsParameter()
        parameterConfiguration.invoke(param)

        val urlString = "$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items"
        val response = httpClient.get {
            url(urlString)

            // Each filter is appended only when set, so omitted ones fall to the server's
            // handling; for example page = 2 with size unset yields just ?page=2.
            param.page?.let {
                parameter("page", it)
            }

            param.size?.let {
                parameter("size", it)
            }

        }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        // body() decodes the response into the ResultList type taken from the declared return
        // type.
        return response.body()
    }

    suspend fun addStoreOrderItems(
        storeOrderId: String,
        requestBody: List<StoreOrderItem>
    ): List<AddOrUpdateResult> {
        // The whole list goes out in one POST; how setBody encodes it depends on the client's
        // configuration.
        val response = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items")
            setBody(requestBody)
        }
        // Only exactly 200 passes here, so any other code, 2xx ones included, throws; the
        // exception carries the status and the raw body text for the caller.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateStoreOrderItems(
        storeOrderId: String,
        requestBody: List<StoreOrderItem>
    ): List<AddOrUpdateResult> {
        // Same path as addStoreOrderItems; only the HTTP verb differs.
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Fields are var so the configuration lambda in getStoreOrderItems can assign them; null means
     * the parameter is left out.
     */
    data class GetStoreOrderItemsParameter(
        var page: Int? = null,
        var size: Int? = null
    )

    // Returns null when the API does not answer with 200 OK.
    suspend fun getStoreOrders(
        parameterConfiguration: GetStoreOrdersParameter.() -> Unit = {}
    ): ResultList<StoreOrder>? {
        // Same configure-then-build pattern as getStoreOrderItems, with a wider set of filters.
        val param = GetStoreOrdersParameter()
        parameterConfiguration.invoke(param)

        val urlString = "$baseUrl/accounts/$koronaAccountId/storeOrders"
        val response = httpClient.get {
            url(urlString)

            param.page?.let {
                parameter("page", it)
            }

            param.size?.let {
                parameter("size", it)
            }

            // The sort value is passed through as a raw string with no checking on this side.
            param.sort?.let {
                parameter("sort", it)
            }

            param.revision?.let {
                parameter("revision", it)
            }

            // parameter() appends value.toString(), so a Boolean becomes "true" or "false".
            param.includeDeleted?.let {
                parameter("includeDeleted", it)
            }

            // toString() on OffsetDateTime gives the ISO-8601 form with its offset, which is what
            // lands in the query.
            param.minCreateTime?.let {
                parameter("minCreateTime", it)
            }

            param.maxCreateTime?.let {
                parameter("maxCreateTime", it)
            }

            param.targetOrganizationalUnit?.let {
                parameter("targetOrganizationalUnit", it)
            }

            param.minFinishTime?.let {
                parameter("minFinishTime", it)
            }

            param.maxFinishTime?.let {
                parameter("maxFinishTime", it)
            }

            param.minPickUpTime?.let {
                parameter("minPickUpTime", it)
            }

            param.maxPickUpTime?.let {
                parameter("maxPickUpTime", it)
            }

            param.number?.let {
                parameter("number", it)
            }

        }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    suspend fun addStoreOrders(
        requestBody: List<StoreOrder>
    ): List<AddOrUpdateResult> {
        val response = httpClient.post {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders")
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Each min/max pair is independent; setting only a minimum sends an open-ended bound, and
     * nothing here checks that min is before max.
     */
    data class GetStoreOrdersParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var targetOrganizationalUnit: String? = null,
        var minFinishTime: OffsetDateTime? = null,
        var maxFinishTime: OffsetDateTime? = null,
        var minPickUpTime: OffsetDateTime? = null,
        var maxPickUpTime: OffsetDateTime? = null,
        var number: String? = null
    )

    /**
     * The item is addressed by productId under its order, so one order can hold at most one item
     * per product at this path.
     */
    suspend fun getStoreOrderItem(
        storeOrderId: String,
        productId: String
    ): StoreOrderItem {
        val response = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items/$productId")
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateStoreOrderItem(
        storeOrderId: String,
        productId: String,
        requestBody: StoreOrderItem
    ) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items/$productId")
            setBody(requestBody)
        }
        // isSuccess() accepts 200 through 299, so a 204 with no body passes; no response body is
        // read on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun deleteStoreOrderItem(
        storeOrderId: String,
        productId: String
    ) {
        // Same path as getStoreOrderItem and updateStoreOrderItem; failures throw, success returns
        // nothing.
        val response = httpClient.delete {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/items/$productId")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun getStoreOrder(
        storeOrderId: String
    ): StoreOrder {
        // Throws rather than returning null, unlike the list read getStoreOrders.
        val response = httpClient.get {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId")
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun updateStoreOrder(
        storeOrderId: String,
        requestBody: StoreOrder
    ) {
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId")
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Sent as a query value through toString(), so the constant name itself, e.g.
     * ACCORDING_TO_SPECIFICATIONS, is the string the server receives.
     */
    enum class OrderActionEnum {
        ACCORDING_TO_SPECIFICATIONS,
        ACCORDING_TO_SPECIFICATIONS_IGNORE_AND_DELETE,
        REGARDLESS_OF_SPECIFICATIONS_AT_JOINT_FROM_SUPPLIER,
        REGARDLESS_OF_SPECIFICATIONS_AT_JOINT_FROM_WAREHOUSE
    }

    /**
     * All three fields are optional; orderStoreOrder forwards only the ones the caller sets.
     */
    data class OrderStoreOrderParameter(
        var orderAction: OrderActionEnum? = null,
        var warehouse: String? = null,
        var supplier: String? = null
    )

    suspend fun orderStoreOrder(
        storeOrderId: String,
        parameterConfiguration: OrderStoreOrderParameter.() -> Unit = {}
    ) {
        val param = OrderStoreOrderParameter()
        parameterConfiguration.invoke(param)

        // The PATCH carries no body; everything the action needs travels in the path and query
        // string.
        val response = httpClient.patch {
            url("$baseUrl/accounts/$koronaAccountId/storeOrders/$storeOrderId/order")
            param.orderAction?.let {
                parameter("orderAction", it)
            }
            param.warehouse?.let {
                parameter("warehouse", it)
            }
            param.supplier?.let {
                parameter("supplier", it)
            }
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
