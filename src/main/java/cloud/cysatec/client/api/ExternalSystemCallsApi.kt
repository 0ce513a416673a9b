/*
 * Wraps the external system call endpoints of one account in suspend functions over a Ktor
 * HttpClient. Each method builds its URL from baseUrl, the account id and, for single-item calls,
 * the item id, then sends one request and maps the response status. The list query returns null on
 * any status other than 200, while the other methods throw ApiClientException carrying the status
 * and the response text. Query options are passed as builder lambdas applied to a fresh parameter
 * object, so callers set only the fields they need.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ExternalSystemCall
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
 * The client, account id and base URL are fixed per instance, so every request of one instance
 * goes under the same account path.
 */
class ExternalSystemCallsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
  suspend fun getExternalSystemCalls(parameterConfiguration: GetExternalSystemCallsParameter.() -> Unit = {}): ResultList<ExternalSystemCall>? {
    // The lambda runs on a new object whose fields all default to null, so the default empty
    // lambda sends no query parameters.
    val parameter = GetExternalSystemCallsParameter().apply(parameterConfiguration)

    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls"
    val response = httpClient
        .get(url) {
          // Ktor's parameter skips null values, so only fields set in the lambda reach the query
          // string; setting page = 2 alone yields ?page=2.
          parameter("page", parameter.page)
          parameter("size", parameter.size)
          parameter("sort", parameter.sort)
          parameter("revision", parameter.revision)
          parameter("includeDeleted", parameter.includeDeleted)
          parameter("number", parameter.number)
        }
    // Only exactly 200 is treated as success here, and every other status, including other 2xx
    // codes, returns null instead of throwing.
    if (response.status == HttpStatusCode.OK) {
      return response.body<ResultList<ExternalSystemCall>?>()
    }
    return null
  }

  /**
   * Posts the whole list in one request and returns the server's per-item results; any status
   * other than 200 throws.
   */
  suspend fun addExternalSystemCalls(requestBody: List<ExternalSystemCall>, parameterConfiguration: AddExternalSystemCallsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val parameter = AddExternalSystemCallsParameter().apply(parameterConfiguration)

    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls"
    val response = httpClient
        .post(url) {
          parameter("upsert", parameter.upsert)
          parameter("writeMode", parameter.writeMode)
          setBody(requestBody)
        }
    if (response.status == HttpStatusCode.OK) {
      return response.body<List<AddOrUpdateResult>>()
    }
    // The body is read as text so the exception keeps the server's error payload alongside the
    // status.
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  suspend fun updateExternalSystemCalls(requestBody: List<ExternalSystemCall>): List<AddOrUpdateResult> {
    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls"
    val response = httpClient
        .patch(url) {
          setBody(requestBody)
        }
    if (response.status == HttpStatusCode.OK) {
      return response.body<List<AddOrUpdateResult>>()
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * The items to delete travel in the body of the DELETE request, not in the URL.
   */
  suspend fun deleteExternalSystemCalls(requestBody: List<ExternalSystemCall>): List<AddOrUpdateResult> {
    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls"
    val response = httpClient
        .delete(url) {
          setBody(requestBody)
        }
    if (response.status == HttpStatusCode.OK) {
      return response.body<List<AddOrUpdateResult>>()
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * The id is inserted into the path as given, and a status other than 200 throws.
   */
  suspend fun getExternalSystemCall(externalSystemCallId: String): ExternalSystemCall {
    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls/${externalSystemCallId}"
    val response = httpClient
        .get(url) {
        }
    if (response.status == HttpStatusCode.OK) {
      return response.body<ExternalSystemCall>()
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  suspend fun updateExternalSystemCall(externalSystemCallId: String, requestBody: ExternalSystemCall) {
    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls/${externalSystemCallId}"
    val response = httpClient
        .patch(url) {
          setBody(requestBody)
        }
    // Unlike the batch methods, any 2xx status is accepted here and nothing is read from the body.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  suspend fun deleteExternalSystemCall(externalSystemCallId: String) {
    val url = "$baseUrl/accounts/${koronaAccountId}/externalSystemCalls/${externalSystemCallId}"
    val response = httpClient
        .delete(url) {
        }
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
  }

  /**
   * All fields are nullable and mutable so the builder lambda can set any subset; unset ones are
   * left out of the query.
   */
  data class GetExternalSystemCallsParameter(var page: Int? = null, var size: Int? = null, var sort: String? = null, var revision: Long? = null, var includeDeleted: Boolean? = null, var number: String? = null)
  data class AddExternalSystemCallsParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

  /**
   * Sent as the writeMode query value through toString, which for an enum is the constant's name,
   * such as ADD_OR_UPDATE.
   */
  enum class WriteModeEnum {
    DEFAULT,
    ADD_OR_UPDATE,
    ADD_OR_REPLACE
  }
}
