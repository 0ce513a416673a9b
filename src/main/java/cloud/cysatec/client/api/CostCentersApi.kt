/*
 * Wraps the REST endpoints for cost centers under one account using the supplied Ktor HttpClient,
 * with every URL built from baseUrl and koronaAccountId. Optional query settings are gathered by
 * applying a caller's lambda to a parameter object whose fields all start as null. Batch and
 * single-item reads accept only status 200. The single-item update and delete accept any 2xx
 * status. getCostCenters returns null on failure, while every other method throws
 * ApiClientException with the status and response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CostCenter
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

class CostCentersApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
  
  /*
  Returns a list of all costCenters. A query string parameter can be used to filter the results.
   */
    suspend fun getCostCenters(
    parameterConfiguration: GetCostCentersParameter.() -> Unit = {}
  ): ResultList<CostCenter>? {
    // The lambda runs against a fresh instance, so a call like getCostCenters { page = 2 } sends
    // only page=2 and leaves every other field null.
    val parameters = GetCostCentersParameter().apply(parameterConfiguration)
    val response: HttpResponse =
        httpClient.get("$baseUrl/accounts/$koronaAccountId/costCenters"){
            // Ktor's parameter skips null values, so unset fields are left out of the query string
            // entirely rather than sent empty.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
        }
    // Any status other than 200, including other 2xx codes, gives null, and the caller gets
    // neither the status nor the body.
    if (response.status == HttpStatusCode.OK) {
          return response.body<ResultList<CostCenter>?>()
        }
    return null
  }
  /**
   * Field names match the query keys used above, and null means the key is omitted.
   */
  data class GetCostCentersParameter(
    var page: Int? = null,
    var size: Int? = null,
    var sort: String? = null,
    var revision: Long? = null,
    var includeDeleted: Boolean? = null,
    var number: String? = null
  )

    /*
  Creates new costCenters.
   */
  suspend fun addCostCenters(requestBody: List<CostCenter>, parameterConfiguration: AddCostCentersParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    var parameters = AddCostCentersParameter().apply(parameterConfiguration)
    val response: HttpResponse =
      httpClient.post("$baseUrl/accounts/$koronaAccountId/costCenters"){
        setBody(requestBody)
        // Both upsert and writeMode are passed through as set, and a null value for either is left
        // out of the query.
        parameter("upsert", parameters.upsert)
        parameter("writeMode", parameters.writeMode)
      }
    // Only an exact 200 is parsed; a 201 or 204 falls through to the exception below.
    if (response.status == HttpStatusCode.OK) {
      return response.body<List<AddOrUpdateResult>>()
    }
    // The response text is read here, after the status check, so the exception carries the
    // server's error payload.
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
  }
  data class AddCostCentersParameter(
  @Deprecated("")
  var upsert: Boolean? = null,
  var writeMode: WriteModeEnum? = null
  )
  /**
   * The value is sent by its name, e.g. writeMode=ADD_OR_UPDATE.
   */
  enum class WriteModeEnum {
  DEFAULT,
  ADD_OR_UPDATE,
  ADD_OR_REPLACE
  }

    /*
  Updates multiple costCenters.
   */
  suspend fun updateCostCenters(requestBody: List<CostCenter>): List<AddOrUpdateResult>
  {
    val response: HttpResponse =
      httpClient.patch("$baseUrl/accounts/$koronaAccountId/costCenters"){
        setBody(requestBody)
      }
    if (response.status == HttpStatusCode.OK) {
      return response.body<List<AddOrUpdateResult>>()
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
    }
  /*
  Deletes multiple existing costCenters by payload of full item objects.
   */
    suspend fun deleteCostCenters(requestBody: List<CostCenter>): List<AddOrUpdateResult>
    {
        // The items to delete travel in the DELETE request body, not in the URL.
        val response: HttpResponse =
            httpClient.delete("$baseUrl/accounts/$koronaAccountId/costCenters"){
                setBody(requestBody)
            }
        if (response.status == HttpStatusCode.OK) {
            return response.body<List<AddOrUpdateResult>>()
        }
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
    }

    /*
    Returns the requested costCenter.
      */
    suspend fun getCostCenter(costCenterId: String): CostCenter
    {
        // costCenterId is inserted into the path unchanged.
        val response: HttpResponse =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/costCenters/$costCenterId")
        if (response.status == HttpStatusCode.OK) {
            return response.body<CostCenter>()
        }
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
        }

    /*
  Updates/replaces a specific costCenter.
   */
    suspend fun updateCostCenter(costCenterId: String, requestBody: CostCenter) {
    // Any status outside 2xx throws ApiClientException.
    val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/costCenters/$costCenterId"){
      setBody(requestBody)
    }
    // isSuccess covers 200 through 299, so an empty 204 passes, and the body is never read on
    // success.
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /*
  Deletes an existing costCenter.
   */
    suspend fun deleteCostCenter(costCenterId: String) {
    // Same acceptance rule as updateCostCenter: any 2xx returns normally with nothing read.
    val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/costCenters/$costCenterId")
    if (!response.status.isSuccess())
      throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
