/*
 * Wraps the supplier endpoints of one account in suspend calls over a shared Ktor HttpClient, with
 * every URL built from the base URL and account id given at construction. The list read applies
 * the caller's lambda to a fresh parameter object, sends its non-null fields as query parameters,
 * and answers any status but 200 with null. The bulk add, update and delete calls send a list body
 * and return per-item results. They and the single read throw ApiClientException unless the status
 * is exactly 200. The single update and delete accept any 2xx status and ignore the body.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.OrderPortalSupplier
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

/**
 * Suppliers in the order portal.
 */
class OrderPortalSuppliersApi(

  private val httpClient: HttpClient,

  private val koronaAccountId: String,

  private val baseUrl: String

) : CloudApi {

    /**
     * Query parameters for getOrderPortalSuppliers.
     */
    @Suppress("ArrayInDataClass")
    data class GetOrderPortalSuppliersParameter(
    /*page index to return*/
    var page: kotlin.Int? = null,
    /*size of the page*/
    var size: kotlin.Int? = null,
    /*sort string*/
    var sort: kotlin.String? = null,
    /*filter by revision number*/
    var revision: kotlin.Long? = null,
    /*whether deleted resources are included*/
    var includeDeleted: kotlin.Boolean? = null,
    /*number of the resource*/
    var number: kotlin.String? = null
    )

    /**
     * Get all suppliers for the account; returns null if the API does not answer with 200 OK.
     */
    suspend fun getOrderPortalSuppliers(parameterConfiguration: GetOrderPortalSuppliersParameter.() -> Unit={}): ResultList<OrderPortalSupplier>? {
        // A new object on each call keeps settings from one call out of the next; the lambda sets
        // only the fields it touches and leaves the rest null.
        val parameter = GetOrderPortalSuppliersParameter()
        parameter.parameterConfiguration()
        // Ktor's parameter adds a query entry only for a non-null value, so with just page = 0 and
        // size = 50 set, the URL carries only those two entries.
        val response = this.httpClient.get("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers") {
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
        }
        // Only an exact 200 yields a body, so a 404 or even a 204 returns null here rather than
        // throwing as the other calls do.
        if(response.status!= HttpStatusCode.OK)
            return null
        return response.body<ResultList<OrderPortalSupplier>?>()
    }

    /**
     * The query value is sent through toString, so ADD_OR_UPDATE goes out as that constant's name.
     */
    enum class WriteModeEnum {
        
        DEFAULT,
        
        ADD_OR_UPDATE,
        
        ADD_OR_REPLACE}
    /**
     * The same null rule holds, so leaving both fields unset sends no query parameters at all.
     */
    @Suppress("ArrayInDataClass")
    data class AddOrderPortalSuppliersParameter(
        @Deprecated(message = "")
        var upsert: kotlin.Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Add new supplier objects to the account.
     */
    suspend fun addOrderPortalSuppliers(requestBody: List<OrderPortalSupplier>, parameterConfiguration: AddOrderPortalSuppliersParameter.() -> Unit={}): List<AddOrUpdateResult> {
        // The caller's lambda configures a fresh parameter object before the request is built.
        val parameter = AddOrderPortalSuppliersParameter()
        parameter.parameterConfiguration()
        val response = this.httpClient.post("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers") {
            parameter("upsert", parameter.upsert)
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        // The status check comes before the body is read, so the exception carries both the
        // numeric status and the raw response text; a 201 also lands here.
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }
    /**
     * Update one or more existing supplier objects.
     */
    suspend fun updateOrderPortalSuppliers(requestBody: List<OrderPortalSupplier>): List<AddOrUpdateResult> {
        // Takes no query parameters, and the whole list goes in the PATCH body.
        val response = this.httpClient.patch("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers") {
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }
    /**
     * Delete one or more suppliers.
     */
    suspend fun deleteOrderPortalSuppliers(requestBody: List<OrderPortalSupplier>): List<AddOrUpdateResult> {
        // The suppliers to delete travel in the DELETE request body rather than in the URL.
        val response = this.httpClient.delete("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers") {
            setBody(requestBody)
        }
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<List<AddOrUpdateResult>>()
    }
    /**
     * Get a single supplier.
     */
    suspend fun getOrderPortalSupplier(orderPortalSupplierId: kotlin.String): OrderPortalSupplier {
        // The id becomes the last path segment; a non-200 status throws with the response text
        // instead of returning null as the list read does.
        val response = this.httpClient.get("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers/${orderPortalSupplierId}")
        if(response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body<OrderPortalSupplier>()
    }
    /**
     * Update a single supplier; any status outside 2xx throws.
     */
    suspend fun updateOrderPortalSupplier(orderPortalSupplierId: kotlin.String, requestBody: OrderPortalSupplier) {
        val response = this.httpClient.patch("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers/${orderPortalSupplierId}") {
            setBody(requestBody)
        }
        // isSuccess covers 200 through 299, so a 204 with no body passes, and nothing is read from
        // a successful response.
        if(!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /**
     * Delete a single supplier; any status outside 2xx throws.
     */
    suspend fun deleteOrderPortalSupplier(orderPortalSupplierId: kotlin.String) {
        // Follows the same 2xx rule as the single update, and success returns Unit.
        val response = this.httpClient.delete("$baseUrl/accounts/${koronaAccountId}/orderPortalSuppliers/${orderPortalSupplierId}")
        if(!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
