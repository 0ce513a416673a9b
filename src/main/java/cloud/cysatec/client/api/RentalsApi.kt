/*
 * Wraps one account's rental endpoints over HTTP, sending each request through the supplied Ktor
 * client to a URL built from baseUrl, the account id and a rentals path. Every method sends one
 * request and checks the status before reading any body. getRentals returns null on any status
 * other than 200. The other methods throw ApiClientException, which holds the status and the raw
 * response text. Methods that read a body demand exactly 200, while bookRental, finalizeRental and
 * updateRental accept any 2xx status.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Rental
import cloud.cysatec.model.RentalItem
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

/**
 * Paths start with "/" and are appended to baseUrl as they are, so a baseUrl ending in "/"
 * produces a double slash.
 */
class RentalsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    enum class ReceiptStatusEnum {
        OPEN, BOOKED, FINISHED
    }

    /**
     * Every field defaults to null, and Ktor's parameter() skips null values, so only the fields a
     * caller sets reach the query string.
     */
    data class GetRentalsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var pointOfSale: String? = null,
        var organizationalUnit: String? = null,
        var customer: String? = null,
        var number: String? = null,
        var receiptStatus: ReceiptStatusEnum? = null,
    )

    /**
     * The lambda runs on a fresh parameter object, so getRentals { page = 2; size = 50 } sends
     * only ?page=2&size=50.
     */
    suspend fun getRentals(parameterConfiguration: GetRentalsParameter.() -> Unit = {}): ResultList<Rental>? {
        val param = GetRentalsParameter().apply(parameterConfiguration)

        val path = "/accounts/${koronaAccountId}/rentals"
        val response = httpClient.get("$baseUrl$path") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // Each value is added through its toString(), so the booking-time bounds go out in
            // OffsetDateTime's ISO-8601 form.
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            parameter("pointOfSale", param.pointOfSale)
            parameter("organizationalUnit", param.organizationalUnit)
            parameter("customer", param.customer)
            parameter("number", param.number)
            // The enum goes out by its name, such as BOOKED.
            parameter("receiptStatus", param.receiptStatus)
        }

        // A failed listing gives null rather than an exception, and so does any success code other
        // than 200.
        if (response.status != HttpStatusCode.OK) {
            return null
        }

        return response.body<ResultList<Rental>?>()
    }

    /**
     * Creates several rentals in one POST and returns one AddOrUpdateResult per entry that the
     * server reports.
     */
    suspend fun addRentals(requestBody: List<Rental>): List<AddOrUpdateResult> {
        val path = "/accounts/${koronaAccountId}/rentals"
        val response = httpClient.post("$baseUrl$path") {
            setBody(requestBody)
        }

        // Only 200 counts as success here, so a 201 or 204 also throws.
        if (response.status != HttpStatusCode.OK) {
            // The error body is read as text before throwing, so the server's message reaches the
            // caller.
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Works like addRentals but sends PATCH, and the same 200-only rule applies.
     */
    suspend fun updateRentals(requestBody: List<Rental>): List<AddOrUpdateResult> {
        val path = "/accounts/${koronaAccountId}/rentals"
        val response = httpClient.patch("$baseUrl$path") {
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Moves one rental to booked with a PATCH that has no body, and ignores the response content.
     */
    suspend fun bookRental(rentalId: String) {
        val path = "/accounts/${koronaAccountId}/rentals/${rentalId}/book"
        val response = httpClient.patch("$baseUrl$path")
        // Any 2xx status passes here, unlike the methods that parse a body.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Same flow as bookRental, but uses the finalize sub-path.
     */
    suspend fun finalizeRental(rentalId: String) {
        val path = "/accounts/${koronaAccountId}/rentals/${rentalId}/finalize"
        val response = httpClient.patch("$baseUrl$path")
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun getRental(rentalId: String): Rental {
        val path = "/accounts/${koronaAccountId}/rentals/${rentalId}"
        val response = httpClient.get("$baseUrl$path")

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<Rental>()
    }

    /**
     * Sends a single rental to the same path that getRental reads, and accepts any 2xx status.
     */
    suspend fun updateRental(rentalId: String, requestBody: Rental) {
        val path = "/accounts/${koronaAccountId}/rentals/${rentalId}"
        val response = httpClient.patch("$baseUrl$path") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Fetches one item nested under its rental, so both ids must belong together.
     */
    suspend fun getRentalItem(rentalId: String, rentalItemId: String): RentalItem {
        val path = "/accounts/${koronaAccountId}/rentals/${rentalId}/items/${rentalItemId}"
        val response = httpClient.get("$baseUrl$path")

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<RentalItem>()
    }
}
