/*
 * Wraps the organizational-unit endpoints of one account's REST API in suspend functions on a
 * shared Ktor HttpClient. Each call builds a URL from baseUrl, the account id and any unit or
 * day-rating id. It copies the non-null fields of a per-call parameter object into query
 * parameters, sends one request and turns the status into a result. List reads return null on any
 * status but 200, while writes, single reads and deletes throw ApiClientException carrying the
 * status and the response text. The nested data classes and enums only hold query options, filled
 * by the caller's lambda before each request is built, and no state is kept between calls beyond
 * the three constructor values.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DayRating
import cloud.cysatec.model.InventoryList
import cloud.cysatec.model.OrganizationalUnit
import cloud.cysatec.model.ProductStock
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.StockReceipt

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareDelete
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePatch
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo

import java.time.OffsetDateTime

import kotlin.reflect.typeOf

/**
 * Every request is scoped to the one account given here, under baseUrl/accounts/{koronaAccountId}.
 *
 * Every request path is built as baseUrl + "/accounts/" + koronaAccountId, so baseUrl should not
 * end with a slash.
 */
class OrganizationalUnitsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    /**
     * Get all day ratings of an organizational unit.
     * Returns null if the API does not answer with status OK.
     */
    public suspend fun getOrganizationalUnitDayRatings(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitDayRatingsParameter) -> Unit = {},
    ): ResultList<DayRating>? {
        // A fresh parameter object is made for every call, so settings never carry over from one
        // call to the next. The lambda must run before the request block reads the fields.
        val param = GetOrganizationalUnitDayRatingsParameter()
        parameterConfiguration(param)
        // parameter() adds nothing for a null value, so with the default empty lambda the URL has
        // no query string at all. Setting page = 2 and size = 50 yields ?page=2&size=50.
        val prepared = httpClient.prepareGet {
            url("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings")
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
        }
        val response = prepared.execute()
        // Only exactly 200 counts. A 204 or any error status gives null, so null stands for every
        // non-200 status alike.
        if (response.status != HttpStatusCode.OK) return null

        // TypeInfo pairs the raw class with the full reified type so the body converter can
        // rebuild the generic ResultList<DayRating>. bodyNullable lets a null body come back as
        // null instead of failing.
        val typeInfo = TypeInfo(ResultList::class, typeOf<ResultList<DayRating>?>())
        return response.call.bodyNullable(typeInfo) as ResultList<DayRating>?
    }

    /**
     * Create day ratings.
     * Throws an [ApiClientException] if the API does not answer with status OK.
     */
    public suspend fun addOrganizationalUnitDayRatings(
        organizationalUnitId: String,
        requestBody: List<DayRating>,
    ): List<AddOrUpdateResult> {
        val prepared = httpClient.preparePost {
            url("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings")
            setBody(requestBody)
        }
        val response = prepared.execute()
        // Any status other than 200 throws, including other 2xx codes such as 201. The response
        // text is read into the exception so the caller keeps the server's message.
        when {
            response.status == HttpStatusCode.OK -> Unit
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        // The TypeInfo names List<AddOrUpdateResult> so the element type survives erasure during
        // decoding. The cast only restates that type for the compiler.
        val typeInfo = TypeInfo(List::class, typeOf<List<AddOrUpdateResult>>())
        return response.call.bodyNullable(typeInfo) as List<AddOrUpdateResult>
    }

    /**
     * Add or update day ratings.
     *
     * @param organizationalUnitId The id of the org unit.
     * @param requestBody The day ratings to add or update for an organizational unit.
     * @return List<AddOrUpdateResult>
     * @throws ApiClientException if the API does not answer with OK.
     */
    suspend fun updateOrganizationalUnitDayRatings(organizationalUnitId: String, requestBody: List<DayRating>): List<AddOrUpdateResult> {
        // Sends the whole list to the same dayRatings path as addOrganizationalUnitDayRatings.
        // Only the HTTP method differs, PATCH instead of POST.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/dayRatings") {
            setBody(requestBody)
        }
        when (response.status) {
            HttpStatusCode.OK -> {
                // body() infers List<AddOrUpdateResult> from the declared return type.
                return response.body()
            }

            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Get all organizational units
     *
     * @param parameterConfiguration Sets the optional query parameters page, size, sort, revision, includeDeleted and number.
     * @return ResultList<OrganizationalUnit>, or null if the API does not answer with OK.
     */
    suspend fun getOrganizationalUnits(parameterConfiguration: GetOrganizationalUnitsParameter.() -> Unit = {}): ResultList<OrganizationalUnit>? {
        // The lambda has the parameter object as receiver, so callers write { page = 0;
        // includeDeleted = true } directly.
        val params = GetOrganizationalUnitsParameter()
        params.parameterConfiguration()

        // Six optional query parameters are forwarded and each null one is left out.
        // includeDeleted = true goes out as includeDeleted=true through toString.
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/organizationalUnits") {
            parameter("page", params.page)
            parameter("size", params.size)
            parameter("sort", params.sort)
            parameter("revision", params.revision)
            parameter("includeDeleted", params.includeDeleted)
            parameter("number", params.number)
        }
        // A non-200 status returns null instead of throwing, as the other list reads in this class
        // also do.
        when (response.status) {
            HttpStatusCode.OK -> {
                return response.body()
            }

            else -> return null
        }
    }

    /**
     * Batch insert or overwrite organizational units.
     *
     * @param requestBody organizational unit objects to insert or overwrite
     * @param parameterConfiguration Lambda with [AddOrganizationalUnitsParameter] as a receiver.
     * @return [kotlin.collections.List<cloud.cysatec.model.AddOrUpdateResult>]
     */
    public suspend fun addOrganizationalUnits(requestBody: kotlin.collections.List<OrganizationalUnit>, parameterConfiguration: AddOrganizationalUnitsParameter.() -> kotlin.Unit =
            {}): kotlin.collections.List<AddOrUpdateResult> =
            AddOrganizationalUnitsParameter().apply(parameterConfiguration).let{ param ->
        val response = httpClient.post("${baseUrl}/accounts/${koronaAccountId}/organizationalUnits") {
            // apply runs the lambda on a new parameter object and let hands it in as param, so the
            // whole function is one expression. writeMode is sent by enum name, for example
            // writeMode=ADD_OR_REPLACE. upsert is sent alongside it when set, and either one is
            // left out when null.
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Only 200 passes. The response text is read before throwing so the exception carries the
        // server's message.
        if (response.status != HttpStatusCode.OK) {
            val message = "Api returned ${response.status.value}"
            throw cloud.cysatec.client.models.ApiClientException(message, response.status, response.bodyAsText())
        }  

        // The last expression of the let block becomes the function's return value.
        response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    /**
     * Update organizational units.
     *
     * @param requestBody organizational units to update
     * @return [kotlin.collections.List<cloud.cysatec.model.AddOrUpdateResult>]
     */
    public suspend fun updateOrganizationalUnits(requestBody: kotlin.collections.List<OrganizationalUnit>):
            kotlin.collections.List<AddOrUpdateResult> {
        // PATCH on the collection path with the whole list as body. Unlike the single-unit update,
        // this requires exactly 200 and decodes a result list.
        val response = httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/organizationalUnits") {
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            val message = "Api returned ${response.status.value}"
            throw cloud.cysatec.client.models.ApiClientException(message, response.status, response.bodyAsText())
        }  

        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    /**
     * Bulk delete sends the units in the body of a DELETE request, on the same collection path
     * used for add and update.
     */
    suspend fun deleteOrganizationalUnits(requestBody: List<OrganizationalUnit>): List<AddOrUpdateResult> {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits"

        val response = httpClient.delete(endpoint) {
            setBody(requestBody)
        }
        // Anything other than 200 OK is reported together with the response text
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        // The body type comes from the return type, List<AddOrUpdateResult>.
        return response.body()
    }

    /**
     * A single-unit read throws rather than returning null, unlike the list reads. For example, a
     * 404 for an unknown id surfaces as ApiClientException with status 404.
     */
    suspend fun getOrganizationalUnit(organizationalUnitId: String): OrganizationalUnit {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId"

        val response = httpClient.get(endpoint)
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Nothing is decoded from the response. isSuccess accepts the whole 200..299 range, so a 204
     * counts as success here, while the bulk update throws on it.
     */
    suspend fun updateOrganizationalUnit(organizationalUnitId: String, requestBody: OrganizationalUnit) {
        val endpoint = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId"

        val response = httpClient.patch(endpoint) {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Delete Organizational Unit
     *
     * Deletes an Organizational Unit.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     */
    public suspend fun deleteOrganizationalUnit(organizationalUnitId: String) {
        // Concatenation builds the same path as the string templates elsewhere. The id goes in
        // unencoded, so it must not contain '/' or '?', which would change the path or start a
        // query.
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId
        // The empty block adds nothing to the request. execute() sends it and returns the
        // response.
        val response = httpClient.prepareDelete(uri) {
        }.execute()
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Day Rating Read
     *
     * Gets an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     * @return DayRating
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    public suspend fun getOrganizationalUnitDayRating(organizationalUnitId: String, dayRatingIdOrDate: String): DayRating {
        // dayRatingIdOrDate is appended as one raw path segment, so the caller's id or date text
        // passes through unchanged.
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        val response = httpClient.prepareGet(uri) {
        }.execute()
        // Exactly 200 is required. Any other status, including 204, throws with the response text.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned " + response.status.value, response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Day Rating Update
     *
     * Updates an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     * @param requestBody          The Day Rating to update resource
     */
    public suspend fun updateOrganizationalUnitDayRating(
        organizationalUnitId: String,
        dayRatingIdOrDate: String,
        requestBody: DayRating
    ) {
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        // PATCH to the same path as the day-rating read, carrying one DayRating as body.
        val response = httpClient.preparePatch(uri) {
            setBody(requestBody)
        }.execute()
        // Any 2xx passes and no body is decoded, so 200, 201 and 204 all return Unit alike.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Day Rating Delete
     *
     * Deletes an Organizational Unit Day Rating.
     *
     * @param organizationalUnitId The Organizational Unit Id.
     * @param dayRatingIdOrDate    The Day Rating Id or Date
     */
    public suspend fun deleteOrganizationalUnitDayRating(organizationalUnitId: String, dayRatingIdOrDate: String) {
        val uri = baseUrl + "/accounts/" + koronaAccountId + "/organizationalUnits/" +
                organizationalUnitId + "/dayRatings/" + dayRatingIdOrDate
        val response = httpClient.prepareDelete(uri) {
        }.execute()
        // This uses the same status rule as deleteOrganizationalUnit: any 2xx passes and anything
        // else throws.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    // Inventory Lists
    suspend fun getOrganizationalUnitInventoryLists(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitInventoryListsParameter).() -> Unit = {}
    ): ResultList<InventoryList>? {
        val param = GetOrganizationalUnitInventoryListsParameter()
        // invoke on a receiver lambda is the same as param.parameterConfiguration().
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/inventoryLists"
        val response = httpClient.get(url) {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            // OffsetDateTime values are written in their toString() form, ISO-8601 with offset.
            // Each of the four time fields is sent on its own, so any of them may be set alone.
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            // The enum goes out by name, BOOKED or IN_PROGRESS.
            parameter("bookingStatus", param.bookingStatus)
        }
        return if(response.status != HttpStatusCode.OK) {
            null
        } else {
            response.body<ResultList<InventoryList>?>()
        }
    }

    // Product Stocks
    suspend fun getOrganizationalUnitProductStocks(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitProductStocksParameter).() -> Unit = {}
    ): ResultList<ProductStock>? {
        val param = GetOrganizationalUnitProductStocksParameter()
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/productStocks"
        // Only paging, sort and revision apply to product stocks. There are no time or status
        // filters on this path.
        val response = httpClient.get(url) {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
        }
        return if(response.status != HttpStatusCode.OK) {
            null
        } else {
            response.body<ResultList<ProductStock>?>()
        }
    }

    // Returns null unless the server answers with 200 OK.
    public suspend fun getOrganizationalUnitStockReceipts(
        organizationalUnitId: String,
        parameterConfiguration: GetOrganizationalUnitStockReceiptsParameter.() -> Unit = {},
    ): ResultList<StockReceipt>? {
        // apply returns the configured object itself, so param is ready in one line.
        val param = GetOrganizationalUnitStockReceiptsParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/stockReceipts") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            // sourceOrganizationalUnit and number are string filters found only on stock receipts.
            // Like every other query value, they are omitted when null.
            parameter("sourceOrganizationalUnit", param.sourceOrganizationalUnit)
            parameter("bookingStatus", param.bookingStatus)
            parameter("number", param.number)
        }
        // The decoded type here is the non-null ResultList<StockReceipt>, and only the non-200
        // branch yields null.
        return when(response.status) {
            HttpStatusCode.OK -> {
                response.body<ResultList<StockReceipt>>()
            }
            else -> null
        }
    }

    /**
     * Holds the three paging options for day-rating lists. Every field defaults to null, so an
     * untouched instance adds no query parameters.
     */
    public data class GetOrganizationalUnitDayRatingsParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
    )

    /**
     * Options for listing units, with revision, includeDeleted and number as filters beyond
     * paging. Each is omitted when null.
     */
    public data class GetOrganizationalUnitsParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
        public var revision: Long? = null,
        public var includeDeleted: Boolean? = null,
        public var number: String? = null,
    )

    /**
     * Sent by constant name as the writeMode query value of addOrganizationalUnits.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * Both fields default to null, so by default addOrganizationalUnits sends neither upsert nor
     * writeMode.
     */
    data class AddOrganizationalUnitsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * The var fields let the caller's lambda change an instance that lives for one request only.
     */
    data class GetOrganizationalUnitInventoryListsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var bookingStatus: BookingStatusEnum? = null
    )

    data class GetOrganizationalUnitProductStocksParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null
    )

    /**
     * Holds the inventory-list options plus sourceOrganizationalUnit and number. The time fields
     * use the fully qualified OffsetDateTime, which is the same type as the imported one.
     */
    data class GetOrganizationalUnitStockReceiptsParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var minCreateTime: java.time.OffsetDateTime? = null,
        var maxCreateTime: java.time.OffsetDateTime? = null,
        var minBookingTime: java.time.OffsetDateTime? = null,
        var maxBookingTime: java.time.OffsetDateTime? = null,
        var sourceOrganizationalUnit: kotlin.String? = null,
        var bookingStatus: BookingStatusEnum? = null,
        var number: kotlin.String? = null
    )

    /**
     * Used by both inventory-list and stock-receipt queries. Its constant names are the literal
     * values sent as bookingStatus.
     */
    enum class BookingStatusEnum {

        BOOKED,

        IN_PROGRESS;

    }
}
