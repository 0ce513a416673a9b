/*
 * Wraps the customer-order endpoints of a REST API for one account, building every URL from
 * baseUrl and koronaAccountId and sending each request through the shared Ktor HttpClient.
 * Filtered calls apply the caller's lambda to a fresh, all-null parameter object, then copy its
 * fields into the query string. Write calls send CustomerOrder values as the request body. The
 * list read returns null on failure, while every other call throws ApiClientException carrying the
 * status and the response text. No state is kept between calls beyond the constructor values, so
 * calls can run in any order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CustomerOrder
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

@Suppress("unused")
class CustomerOrdersApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Mutable query holder whose fields all start as null, so a caller sets only the filters it
     * needs inside the lambda, for example { page = 2; size = 50 }.
     */
    @Suppress("unused")
    data class GetCustomerOrdersParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var minPickUpTime: OffsetDateTime? = null,
        var maxPickUpTime: OffsetDateTime? = null,
        var customer: String? = null,
        var pointOfSale: String? = null,
        var organizationalUnit: String? = null,
        var cashier: String? = null,
        var number: String? = null,
        var finalized: Boolean? = null,
    )

    /**
     * Only status 200 yields a decoded page of results. Any other status, including other 2xx
     * codes, returns null instead of throwing, so callers check for null rather than catching.
     */
    suspend fun getCustomerOrders(
        parameterConfiguration: GetCustomerOrdersParameter.() -> Unit = {},
    ): ResultList<CustomerOrder>? {
        val param = GetCustomerOrdersParameter().apply(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/customerOrders"
        val response = httpClient.get(url) {
            // Ktor's parameter skips null values, so only fields set in the lambda reach the URL.
            // With { size = 10 }, the query is just ?size=10.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // Time bounds go out in OffsetDateTime's toString form, which is ISO-8601 including
            // the offset.
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minPickUpTime", param.minPickUpTime)
            parameter("maxPickUpTime", param.maxPickUpTime)
            parameter("customer", param.customer)
            parameter("pointOfSale", param.pointOfSale)
            parameter("organizationalUnit", param.organizationalUnit)
            parameter("cashier", param.cashier)
            parameter("number", param.number)
            parameter("finalized", param.finalized)
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body()
        } else {
            null
        }
    }

    /**
     * Creates several orders in one POST. Only status 200 counts as success, so a 201 would also
     * throw, with the response text attached.
     */
    suspend fun addCustomerOrders(
        requestBody: List<CustomerOrder>,
    ): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customerOrders"
        val response = httpClient.post(url) {
            setBody(requestBody)
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body<List<AddOrUpdateResult>>()
        } else {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
            )
        }
    }

    /**
     * Same success rule and error handling as addCustomerOrders, but the list is sent with PATCH.
     */
    suspend fun updateCustomerOrders(
        requestBody: List<CustomerOrder>,
    ): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/customerOrders"
        val response = httpClient.patch(url) {
            setBody(requestBody)
        }
        return if (response.status == HttpStatusCode.OK) {
            response.body<List<AddOrUpdateResult>>()
        } else {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
            )
        }
    }

    /**
     * Reads a single order, with the id placed directly into the path. Any status other than 200
     * throws rather than returning null.
     */
    suspend fun getCustomerOrder(customerOrderId: String): CustomerOrder {
        val url =
            "$baseUrl/accounts/$koronaAccountId/customerOrders/$customerOrderId"
        val response = httpClient.get(url)
        return if (response.status == HttpStatusCode.OK) {
            response.body<CustomerOrder>()
        } else {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
            )
        }
    }

    /**
     * Unlike the batch calls, any 2xx status counts as success here, and the response body is
     * never read.
     */
    suspend fun updateCustomerOrder(customerOrderId: String, requestBody: CustomerOrder) {
        val url =
            "$baseUrl/accounts/$koronaAccountId/customerOrders/$customerOrderId"
        val response = httpClient.patch(url) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Holds the optional number filter for deletion, which stays null unless the lambda sets it.
     */
    @Suppress("unused")
    data class DeleteCustomerOrderParameter(
        var number: String? = null,
    )

    /**
     * Deletes one order and returns nothing on any 2xx status. Any other status throws
     * ApiClientException with the response text.
     */
    suspend fun deleteCustomerOrder(
        customerOrderId: String,
        parameterConfiguration: DeleteCustomerOrderParameter.() -> Unit = {}
    ) {
        val param = DeleteCustomerOrderParameter().apply(parameterConfiguration)
        val url =
            "$baseUrl/accounts/$koronaAccountId/customerOrders/$customerOrderId"
        // The number parameter is left out of the query when null.
        val response = httpClient.delete(url) {
            parameter("number", param.number)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
