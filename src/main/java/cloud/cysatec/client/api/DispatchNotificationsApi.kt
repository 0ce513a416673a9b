/*
 * Wraps the dispatch-notification endpoints of one account in suspending Ktor calls. Each method
 * builds a URL from baseUrl, the account id and any notification or item ids. It then sets the
 * HTTP method, adds optional query parameters from a small data class that the caller fills
 * through a configuration lambda, attaches a body for writes, and executes the request on the
 * shared httpClient. The two list reads return null on any status other than 200, while every
 * other method throws ApiClientException carrying the status and the response text. The class
 * keeps no state beyond its constructor values.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.DispatchNotification
import cloud.cysatec.model.DispatchNotificationItem
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

import io.ktor.http.isSuccess
import java.time.OffsetDateTime

/**
 * Every path is plain string concatenation of baseUrl and "/accounts/{koronaAccountId}/...", so
 * with account "a1" and notification "d7" the items URL ends in
 * "/accounts/a1/dispatchNotifications/d7/items". A trailing slash on baseUrl would produce a
 * double slash.
 */
class DispatchNotificationsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
  /**
   * Fetches one page of items of a single dispatch notification. It returns null instead of
   * throwing when the status is not 200.
   */
  suspend fun getDispatchNotificationItems(dispatchNotificationId: String, parameterConfiguration: GetDispatchNotificationItemsParameter.() -> Unit = {}): ResultList<DispatchNotificationItem>? {
    // A fresh parameter object starts with every field null, and the lambda only overrides what
    // the caller sets, for example `{ page = 2; size = 50 }`.
    val param = GetDispatchNotificationItemsParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items")
      method = HttpMethod.Get
      // Ktor's parameter() skips null values and appends others via toString(), so with only page
      // = 2 set the query is just "?page=2".
      parameter("page", param.page)
      parameter("size", param.size)
      parameter("sort", param.sort)
      parameter("revision", param.revision)
      parameter("showImportData", param.showImportData)
    }.execute()
    // Only exactly 200 counts. A 404 and a 204 both yield null without the body being read, so
    // callers cannot tell an empty answer from an error here.
    if (response.status != HttpStatusCode.OK) {
      return null
    }
    // Deserialization depends on the content negotiation installed on httpClient, which must
    // understand ResultList.
    return response.body<ResultList<DispatchNotificationItem>?>()
  }

  /**
   * POSTs a list of items to one notification and returns the server's per-entry results.
   */
  suspend fun addDispatchNotificationItems(dispatchNotificationId: String, requestBody: List<DispatchNotificationItem>, parameterConfiguration: AddDispatchNotificationItemsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val param = AddDispatchNotificationItemsParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      method = HttpMethod.Post
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items")
      parameter("upsert", param.upsert)
      parameter("assignExistingProduct", param.assignExistingProduct)
      // Enum values go out by constant name, e.g. writeMode=ADD_OR_REPLACE.
      parameter("writeMode", param.writeMode)
      setBody(requestBody)
    }.execute()
    // Any status other than 200 throws, even other 2xx codes such as 201. The body text is still
    // readable here because execute() without a block returns a response whose body has already
    // been saved.
    if (response.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    return response.body<List<AddOrUpdateResult>>()
  }

  /**
   * PATCHes a list of items on one notification. Only assignExistingProduct can be sent as a query
   * option.
   */
  suspend fun updateDispatchNotificationItems(dispatchNotificationId: String, requestBody: List<DispatchNotificationItem>, parameterConfiguration: UpdateDispatchNotificationItemsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val param = UpdateDispatchNotificationItemsParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      method = HttpMethod.Patch
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items")
      parameter("assignExistingProduct", param.assignExistingProduct)
      setBody(requestBody)
    }.execute()
    if (response.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    return response.body<List<AddOrUpdateResult>>()
  }

  /**
   * Lists notifications of the account, filtered by any of the non-null fields of
   * GetDispatchNotificationsParameter.
   */
  suspend fun getDispatchNotifications(parameterConfiguration: GetDispatchNotificationsParameter.() -> Unit = {}): ResultList<DispatchNotification>? {
    val param = GetDispatchNotificationsParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications")
      method = HttpMethod.Get
      parameter("page", param.page)
      parameter("size", param.size)
      parameter("sort", param.sort)
      parameter("revision", param.revision)
      parameter("includeDeleted", param.includeDeleted)
      // OffsetDateTime values are sent as their toString() form, which is ISO-8601 with the offset
      // included.
      parameter("minCreateTime", param.minCreateTime)
      parameter("maxCreateTime", param.maxCreateTime)
      parameter("minBookingTime", param.minBookingTime)
      parameter("maxBookingTime", param.maxBookingTime)
      parameter("organizationalUnit", param.organizationalUnit)
      parameter("sourceOrganizationalUnit", param.sourceOrganizationalUnit)
      // Sent as BOOKED or IN_PROGRESS, the constant names of BookingStatusEnum.
      parameter("bookingStatus", param.bookingStatus)
      parameter("number", param.number)
    }.execute()
    if (response.status != HttpStatusCode.OK) {
      return null
    }
    return response.body<ResultList<DispatchNotification>?>()
  }

  /**
   * POSTs new notifications as a list. upsert is still forwarded when set, despite its deprecation
   * on the parameter class.
   */
  suspend fun addDispatchNotifications(requestBody: List<DispatchNotification>, parameterConfiguration: AddDispatchNotificationsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val param = AddDispatchNotificationsParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      method = HttpMethod.Post
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications")
      parameter("upsert", param.upsert)
      parameter("writeMode", param.writeMode)
      setBody(requestBody)
    }.execute()
    if (response.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    return response.body<List<AddOrUpdateResult>>()
  }

  /**
   * Triggers booking through a PATCH to the /book sub-path with no body. Nothing is returned on
   * success.
   */
  suspend fun bookDispatchNotification(dispatchNotificationId: String) {
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/book")
      method = HttpMethod.Patch
    }.execute()
    // isSuccess() accepts the whole 200–299 range, so a 204 passes here, unlike in the methods
    // that require exactly 200.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * Unlike the list reads, a missing or failed single notification throws instead of returning
   * null.
   */
  suspend fun getDispatchNotification(dispatchNotificationId: String): DispatchNotification {
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}")
      method = HttpMethod.Get
    }.execute()
    if (response.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    return response.body<DispatchNotification>()
  }

  /**
   * Sends the given object as the PATCH body. Any response body is ignored, so the caller must
   * call getDispatchNotification to see the stored result.
   */
  suspend fun updateDispatchNotification(dispatchNotificationId: String, requestBody: DispatchNotification) {
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}")
      method = HttpMethod.Patch
      setBody(requestBody)
    }.execute()
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * Success is any 2xx status, and no response body is read unless the call fails.
   */
  suspend fun deleteDispatchNotification(dispatchNotificationId: String) {
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}")
      method = HttpMethod.Delete
    }.execute()
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * Reads one item. showImportData is the only optional query flag, and it is omitted when left
   * null.
   */
  suspend fun getDispatchNotificationItem(dispatchNotificationId: String, dispatchNotificationItemId: String, parameterConfiguration: GetDispatchNotificationItemParameter.() -> Unit = {}): DispatchNotificationItem {
    val param = GetDispatchNotificationItemParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items/${dispatchNotificationItemId}")
      method = HttpMethod.Get
      parameter("showImportData", param.showImportData)
    }.execute()
    if (response.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    return response.body<DispatchNotificationItem>()
  }

  /**
   * PATCHes a single item. Like the other void writes, it accepts any 2xx status.
   */
  suspend fun updateDispatchNotificationItem(dispatchNotificationId: String, dispatchNotificationItemId: String, requestBody: DispatchNotificationItem, parameterConfiguration: UpdateDispatchNotificationItemParameter.() -> Unit = {}) {
    val param = UpdateDispatchNotificationItemParameter().apply(parameterConfiguration)
    val response = httpClient.prepareRequest {
      method = HttpMethod.Patch
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items/${dispatchNotificationItemId}")
      parameter("assignExistingProduct", param.assignExistingProduct)
      setBody(requestBody)
    }.execute()
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * Addresses the item by both the notification id and the item id in the path.
   */
  suspend fun deleteDispatchNotificationItem(dispatchNotificationId: String, dispatchNotificationItemId: String) {
    val response = httpClient.prepareRequest {
      method = HttpMethod.Delete
      url(baseUrl + "/accounts/${koronaAccountId}/dispatchNotifications/${dispatchNotificationId}/items/${dispatchNotificationItemId}")
    }.execute()
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * All parameter classes use nullable vars defaulting to null, so an untouched field never
   * appears in the query string.
   */
  data class GetDispatchNotificationItemsParameter(
    var page: Int? = null,
    var size: Int? = null,
    var sort: String? = null,
    var revision: Long? = null,
    var showImportData: Boolean? = null,
  )

  data class AddDispatchNotificationItemsParameter(
    var upsert: Boolean? = null,
    var assignExistingProduct: Boolean? = null,
    var writeMode: WriteModeEnum? = null,
  )

  data class UpdateDispatchNotificationItemsParameter(
    var assignExistingProduct: Boolean? = null,
  )

  data class GetDispatchNotificationsParameter(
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
  )

  /**
   * Setting upsert produces a deprecation warning at the call site, but the value is still sent
   * when non-null.
   */
  data class AddDispatchNotificationsParameter(
    @Deprecated(message = "")
    var upsert: Boolean? = null,
    var writeMode: WriteModeEnum? = null,
  )

  data class GetDispatchNotificationItemParameter(
    var showImportData: Boolean? = null,
  )

  data class UpdateDispatchNotificationItemParameter(
    var assignExistingProduct: Boolean? = null,
  )

  /**
   * Constant names become the bookingStatus query value verbatim, so renaming one changes what the
   * server receives.
   */
  enum class BookingStatusEnum {
    BOOKED,
    IN_PROGRESS,
  }

  /**
   * Constant names are sent verbatim as writeMode. When the field is left null, no writeMode
   * parameter is sent at all.
   */
  enum class WriteModeEnum {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE,
  }
}
