/*
 * Wraps one account's tag endpoints in suspend functions over a shared Ktor HttpClient. Every
 * request URL is baseUrl followed by /accounts/{koronaAccountId}/tags, with the tag id appended
 * for single-tag calls. Optional query values are gathered by running the caller's lambda on a
 * fresh parameter object, then copied onto the request. Failures surface in two ways: the list
 * query returns null on any status but 200, while every other call throws ApiClientException
 * carrying the status and the response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Tag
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

@Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
class TagsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
  /**
   * Get tags
   * 
   * @param parameterConfiguration sets the optional query parameters
   * @return [ResultList], or null if the response status is not OK
   */
  public suspend fun getTags(parameterConfiguration: GetTagsParameter.() -> Unit = {}): ResultList<Tag>? {
    // The caller's lambda runs on a new GetTagsParameter, so any field it doesn't set stays null.
    // Ktor's parameter() skips null values, so those keys are left out of the query string; for
    // example, getTags { page = 2 } sends only page=2.
    val parameter = GetTagsParameter().apply(parameterConfiguration)
    val path = "/accounts/$koronaAccountId/tags"
    val localVariableResponse = httpClient.get("$baseUrl$path") {
      parameter("page", parameter.page)
      parameter("size", parameter.size)
      parameter("sort", parameter.sort)
      parameter("revision", parameter.revision)
      parameter("includeDeleted", parameter.includeDeleted)
      parameter("number", parameter.number)
    }
    
    // Any status except 200, including other 2xx codes, yields null rather than an exception, so
    // callers must treat null as a failed request.
    return when (localVariableResponse.status) {
      HttpStatusCode.OK -> localVariableResponse.body<ResultList<Tag>?>()
      else -> null
    }
  }
  
  /**
   * Add tags
   * 
   * @param requestBody  
   * @param parameterConfiguration sets the optional query parameters
   * @return [List<AddOrUpdateResult>]
   */
  public suspend fun addTags(requestBody: List<Tag>, parameterConfiguration: AddTagsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val parameter = AddTagsParameter().apply(parameterConfiguration)
    val path = "/accounts/$koronaAccountId/tags"
    val localVariableResponse = httpClient.post("$baseUrl$path") {
      // The deprecated upsert flag is still sent when set, and writeMode is written as the enum
      // constant's name, such as ADD_OR_UPDATE.
      parameter("upsert", parameter.upsert)
      parameter("writeMode", parameter.writeMode)
      setBody(requestBody)
    }
    // Only 200 counts as success here, so a 201 or 204 would throw. The body is read as text for
    // the exception, and deserialization is attempted only after this check passes.
    if (localVariableResponse.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
    }
    return localVariableResponse.body<List<AddOrUpdateResult>>()
  }
  
  /**
   * Update tags
   * 
   * @param requestBody  
   * @return [List<AddOrUpdateResult>]
   */
  public suspend fun updateTags(requestBody: List<Tag>): List<AddOrUpdateResult> {
    val path = "/accounts/$koronaAccountId/tags"
    val localVariableResponse = httpClient.patch("$baseUrl$path") {
      setBody(requestBody)
    }
    if (localVariableResponse.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
    }
    return localVariableResponse.body<List<AddOrUpdateResult>>()
  }
  
  /**
   * Delete tags
   * 
   * @param requestBody  
   * @return [List<AddOrUpdateResult>]
   */
  public suspend fun deleteTags(requestBody: List<Tag>): List<AddOrUpdateResult> {
    val path = "/accounts/$koronaAccountId/tags"
    val localVariableResponse = httpClient.delete("$baseUrl$path") {
      setBody(requestBody)
    }
    if (localVariableResponse.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
    }
    return localVariableResponse.body<List<AddOrUpdateResult>>()
  }
  
  /**
   * Returns a single tag
   * 
   * @param tagId  
   * @return [Tag]
   */
  public suspend fun getTag(tagId: String): Tag {
    // tagId is inserted into the path exactly as given.
    val path = "/accounts/$koronaAccountId/tags/$tagId"
    val localVariableResponse = httpClient.get("$baseUrl$path") {
    }
    if (localVariableResponse.status != HttpStatusCode.OK) {
      throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
    }
    return localVariableResponse.body<Tag>()
  }
  
  /**
   * Update tag
   * 
   * @param tagId  
   * @param requestBody  
   */
  public suspend fun updateTag(tagId: String, requestBody: Tag) {
    val path = "/accounts/$koronaAccountId/tags/$tagId"
    val response = httpClient.patch("$baseUrl$path") {
      setBody(requestBody)
    }
    // Unlike the bulk calls, any 2xx status is accepted and the response body is never parsed, so
    // an empty reply such as 204 succeeds.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }
  
  /**
   * Delete tag
   * 
   * @param tagId  
   */
  public suspend fun deleteTag(tagId: String) {
    val path = "/accounts/$koronaAccountId/tags/$tagId"
    val response = httpClient.delete("$baseUrl$path") {
    }
    // This uses the same 2xx rule as updateTag, and nothing is returned on success.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }
  
  /**
   * Query options for getTags; any field left null is not sent.
   */
  public data class GetTagsParameter(
    var page: Int? = null,
    var size: Int? = null,
    var sort: String? = null,
    var revision: Long? = null,
    var includeDeleted: Boolean? = null,
    var number: String? = null,
  )
  
  /**
   * Query options for addTags; null fields are omitted from the request.
   */
  public data class AddTagsParameter(
    @Deprecated("")
    var upsert: Boolean? = null,
    var writeMode: WriteModeEnum? = null,
  )
  
  
  /**
   * Sent by constant name as the writeMode query value of addTags.
   */
  public enum class WriteModeEnum {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE;
  }
}
