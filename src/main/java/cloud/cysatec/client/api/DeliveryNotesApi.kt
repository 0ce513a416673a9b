/*
 * Wraps the account-scoped delivery-note endpoints of a REST service in suspend functions over a
 * shared Ktor HttpClient. Every URL is built from baseUrl, then /accounts/ and koronaAccountId, so
 * one instance serves exactly one account. Listing takes a builder lambda that fills a
 * GetDeliveryNotesParameter and turns its non-null fields into query parameters. Error handling
 * differs by call: the list returns null on anything but 200, the single-note, item and add calls
 * throw ApiClientException unless the status is exactly 200, and booking and finalizing throw only
 * outside the 2xx range.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DeliveryNote
import cloud.cysatec.model.DeliveryNoteItem
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.time.OffsetDateTime

class DeliveryNotesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Sent as the receiptStatus query value through its constant name, for example BOOKED.
     */
    enum class ReceiptStatusEnum {
        OPEN, BOOKED, FINISHED
    }

    /**
     * Every field defaults to null, and Ktor leaves a null parameter out of the query entirely, so
     * an empty configuration requests the unfiltered list with the server's own paging defaults.
     */
    data class GetDeliveryNotesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minDeliveryTime: OffsetDateTime? = null,
        var maxDeliveryTime: OffsetDateTime? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var pointOfSale: String? = null,
        var organizationalUnit: String? = null,
        var customer: String? = null,
        var number: String? = null,
        var receiptStatus: ReceiptStatusEnum? = null,
        )

    /**
     * Filter Delivery Notes with Pagination, Sorting and Query Parameters
     */
    suspend fun getDeliveryNotes(
        parameterConfiguration: GetDeliveryNotesParameter.() -> Unit = {},
    ): ResultList<DeliveryNote>? {
        // The caller's lambda runs with this fresh object as receiver, so getDeliveryNotes { page
        // = 2; size = 50 } produces a query holding only page=2 and size=50.
        val param = GetDeliveryNotesParameter().apply(parameterConfiguration)

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/deliveryNotes") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // Ktor appends the value's toString(), so the time bounds go out as OffsetDateTime's
            // ISO-8601 text, offset included.
            parameter("minDeliveryTime", param.minDeliveryTime)
            parameter("maxDeliveryTime", param.maxDeliveryTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            parameter("pointOfSale", param.pointOfSale)
            parameter("organizationalUnit", param.organizationalUnit)
            parameter("customer", param.customer)
            parameter("number", param.number)
            parameter("receiptStatus", param.receiptStatus)
        }

        // Any status other than 200, including other 2xx codes, yields null instead of an
        // exception, and the response body is not read.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    /**
     * Add Delivery Notes
     */
    suspend fun addDeliveryNotes(
        requestBody: List<DeliveryNote>,
    ): List<AddOrUpdateResult> {

        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/deliveryNotes") {
            setBody(requestBody)
        }

        // Exactly 200 is required; the exception carries the numeric status in its message, plus
        // the status object and the raw body text.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Book a Delivery Note
     */
    suspend fun bookDeliveryNote(
        deliveryNoteId: String,
    ) {

        // No body is set, so the action is carried only by the /book path suffix.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/deliveryNotes/$deliveryNoteId/book") {
        }
        // Unlike the GET and POST calls, any 2xx status such as 204 counts as success, and nothing
        // is returned.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Finalize a Delivery Note
     */
    suspend fun finalizeDeliveryNote(
        deliveryNoteId: String,
    ) {

        // Same shape as booking, differing only in the /finalize suffix.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/deliveryNotes/$deliveryNoteId/finalize") {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Get a single DeliveryNote
     */
    suspend fun getDeliveryNote(
        deliveryNoteId: String,
    ): DeliveryNote {

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/deliveryNotes/$deliveryNoteId") {
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Get DeliveryNoteItem from DeliveryNote
     */
    suspend fun getDeliveryNoteItem(
        deliveryNoteId: String,
        deliveryNoteItemId: String,
    ): DeliveryNoteItem {

        // The item is addressed under its parent note's path, so both ids are required to reach
        // it.
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/deliveryNotes/$deliveryNoteId/items/$deliveryNoteItemId") {
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

}
