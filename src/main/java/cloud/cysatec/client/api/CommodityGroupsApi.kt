/*
 * Wraps the commodity-group endpoints of a REST service for one account. Each request URL is built
 * from the base URL and account id stored on the instance, and every request goes through the
 * shared Ktor HttpClient. All calls target one collection path, and single-item calls append the
 * group id. Optional query values come from applying the caller's lambda to a fresh parameter
 * object, and Ktor's parameter() skips null values. Failure handling differs by method: some
 * return null, some throw ApiClientException with status and body text, and the single-item update
 * and delete accept any 2xx status.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CommodityGroup
import cloud.cysatec.model.ResultList

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "unused")
class CommodityGroupsApi(
  httpClient: HttpClient,
  koronaAccountId: String,
  baseUrl: String,
) : CloudApi {

  /**
   * These fields have no initializers and are assigned once in the init block at the end of the
   * class, so every request method reads the values passed to the constructor.
   */
  private val httpClient: HttpClient
  private val koronaAccountId: String
  private val baseUrl: String

  /**
   * Holds the query options for getCommodityGroups, all defaulting to null, so an untouched field
   * adds nothing to the URL.
   */
  public data class GetCommodityGroupsParameter(
    var page: kotlin.Int? = null,
    var size: kotlin.Int? = null,
    var sort: String? = null,
    var revision: kotlin.Long? = null,
    var includeDeleted: kotlin.Boolean? = null,
    var number: String? = null
  )

  /**
   * Get a list of commodity groups.
   *
   * @param parameterConfiguration A lambda allowing to configure the parameters for the operation
   */
  public suspend fun getCommodityGroups(parameterConfiguration: GetCommodityGroupsParameter.() -> kotlin.Unit = { }): ResultList<CommodityGroup>? {
    // A new instance is created on every call, so settings from one call never carry over to the
    // next.
    val parameter = GetCommodityGroupsParameter().apply(parameterConfiguration)
    val httpStatement = HttpStatement(HttpRequestBuilder().apply {

      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups")

      parameter(key = "page", value = parameter.page)
      parameter(key = "size", value = parameter.size)
      parameter(key = "sort", value = parameter.sort)
      parameter(key = "revision", value = parameter.revision)
      parameter(key = "includeDeleted", value = parameter.includeDeleted)
      parameter(key = "number", value = parameter.number)

      method = HttpMethod.Get
    }, this.httpClient)

    val httpResponse = httpStatement.execute()
    // Only an exact 200 counts as success here. A 204 or 404, for example, returns null without
    // reading or deserializing the body.
    if (httpResponse.status != HttpStatusCode.OK) {
      return null
    }

    return httpResponse.call.body<ResultList<CommodityGroup>?>()
  }

  /**
   * Options for addCommodityGroups. Both fields go into the query string, and each is sent only
   * when set.
   */
  public data class AddCommodityGroupsParameter(
    @Deprecated(message = "")
    var upsert: kotlin.Boolean? = null,
    var writeMode: WriteModeEnum? = null
  )

  /**
   * @param parameterConfiguration A lambda allowing to configure the parameters for the operation
   */
  public suspend fun addCommodityGroups(requestBody: List<CommodityGroup>, parameterConfiguration: AddCommodityGroupsParameter.() -> kotlin.Unit = { }): List<AddOrUpdateResult> {
    val parameter = AddCommodityGroupsParameter().apply(parameterConfiguration)
    val httpResponse = httpClient.post {
      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups")

      // The deprecated upsert flag is still sent whenever it is set, and it can appear alongside
      // writeMode.
      parameter(key = "upsert", value = parameter.upsert)
      // The enum value is sent through toString, so ADD_OR_UPDATE is sent as the text
      // ADD_OR_UPDATE.
      parameter(key = "writeMode", value = parameter.writeMode)

      setBody(requestBody)

      method = HttpMethod.Post
    }

    // Any status other than 200 throws, including other 2xx codes such as 201. The response body
    // text is read so it can travel with the exception.
    if (httpResponse.status != HttpStatusCode.OK) {
      throw ApiClientException(message = "Api returned ${ httpResponse.status.value }", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
    }

    return httpResponse.call.body<List<AddOrUpdateResult>>()
  }

  /**
   * Sends the whole list in one PATCH to the collection path and takes no query options. It uses
   * the same strict 200 check as addCommodityGroups.
   */
  public suspend fun updateCommodityGroups(requestBody: List<CommodityGroup>): List<AddOrUpdateResult> {
    val httpResponse = httpClient.patch {
      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups")

      setBody(requestBody)

      method = HttpMethod.Patch
    }

    if (httpResponse.status != HttpStatusCode.OK) {
      throw ApiClientException(message = "Api returned ${ httpResponse.status.value }", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
    }

    return httpResponse.call.body<List<AddOrUpdateResult>>()
  }

  /**
   * Sends the groups to delete as the body of a DELETE request. Like getCommodityGroups, it
   * returns null instead of throwing on any non-200 status.
   */
  public suspend fun deleteCommodityGroups(requestBody: List<CommodityGroup>): List<AddOrUpdateResult>? {
    val httpStatement = HttpStatement(HttpRequestBuilder().apply {

      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups")

      setBody(requestBody)

      method = HttpMethod.Delete
    }, this.httpClient)

    val httpResponse = httpStatement.execute()
    if (httpResponse.status != HttpStatusCode.OK) {
      return null
    }

    return httpResponse.call.body<List<AddOrUpdateResult>?>()
  }

  /**
   * @return [CommodityGroup]
   */
  public suspend fun getCommodityGroup(commodityGroupId: String): CommodityGroup {
    // The id is placed into the path exactly as given by the caller.
    val httpResponse = httpClient.get {
      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups/${ commodityGroupId }")

      method = HttpMethod.Get
    }

    if (httpResponse.status != HttpStatusCode.OK) {
      throw ApiClientException(message = "Api returned ${ httpResponse.status.value }", responseCode = httpResponse.status, responseBody = httpResponse.bodyAsText())
    }

    return httpResponse.call.body<CommodityGroup>()
  }

  public suspend fun updateCommodityGroup(commodityGroupId: String, requestBody: CommodityGroup) {
    val response = httpClient.patch {
      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups/${ commodityGroupId }")

      setBody(requestBody)

      method = HttpMethod.Patch
    }
    // Unlike the bulk methods, this accepts any 2xx status, such as 204, and it never reads a
    // success body because nothing is returned.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  public suspend fun deleteCommodityGroup(commodityGroupId: String) {
    val response = httpClient.delete {
      url("${ baseUrl }/accounts/${ koronaAccountId }/commodityGroups/${ commodityGroupId }")

      method = HttpMethod.Delete
    }
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * These names are the values accepted for the writeMode query parameter of addCommodityGroups.
   */
  public enum class WriteModeEnum {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE,
  }

  /**
   * The constructor runs this block, so the fields are set before any request method can run.
   */
  init {
    this.httpClient = httpClient
    this.koronaAccountId = koronaAccountId
    this.baseUrl = baseUrl
  }
}
