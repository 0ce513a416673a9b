package cloud.cysatec.client.api

import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.OrganizationalUnit
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Every request targets the organizational units of the one account fixed at construction, under
 * baseUrl.
 */
public class OrganizationalUnitsApi(
  private val httpClient: HttpClient,
  private val koronaAccountId: String,
  private val baseUrl: String
) : CloudApi {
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
    val client = httpClient
    val response = client.post("${baseUrl}/accounts/${koronaAccountId}/organizationalUnits") {
      // Ktor leaves out a query parameter whose value is null, so options left unset in the lambda
      // are not sent.
      parameter("upsert", param.upsert)
      parameter("writeMode", param.writeMode)
      setBody(requestBody)
    }

    // Only 200 counts as success. Any other status, even another 2xx, throws ApiClientException
    // with the status and raw response text, so no error body is decoded as results.
    if (response.status != HttpStatusCode.OK) {
      val message = "Api returned ${response.status.value}"
      throw cloud.cysatec.client.models.ApiClientException(message, response.status, response.bodyAsText())
    }  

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
    val client = httpClient
    val response = client.patch("${baseUrl}/accounts/${koronaAccountId}/organizationalUnits") {
      setBody(requestBody)
    }

    // As with the batch insert, anything but 200 throws.
    if (response.status != HttpStatusCode.OK) {
      val message = "Api returned ${response.status.value}"
      throw cloud.cysatec.client.models.ApiClientException(message, response.status, response.bodyAsText())
    }  

    return response.body<kotlin.collections.List<AddOrUpdateResult>>()
  }
}
