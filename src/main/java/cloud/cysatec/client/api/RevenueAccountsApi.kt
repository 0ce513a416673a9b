package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.RevenueAccount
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

class RevenueAccountsApi(
  private val httpClient: HttpClient,
  private val koronaAccountId: String,
  private val baseUrl: String
) : CloudApi {

  /**
   * Lists the revenue accounts.
   *
   * @param parameterConfiguration Sets the optional query parameters (page, size, sort, revision, includeDeleted, number)
   * @return ResultList&lt;RevenueAccount&gt;, or null if the response status is not OK
   */
  suspend fun getRevenueAccounts(parameterConfiguration: GetRevenueAccountsParameter.() -> Unit = {}): ResultList<RevenueAccount>? {
    val parameters = GetRevenueAccountsParameter().apply(parameterConfiguration)
    val localVarResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/revenueAccounts") {
      // Ktor's parameter() skips null values, so options left unset are omitted from the query
      // rather than sent empty.
      parameter("page", parameters.page)
      parameter("size", parameters.size)
      parameter("sort", parameters.sort)
      parameter("revision", parameters.revision)
      parameter("includeDeleted", parameters.includeDeleted)
      parameter("number", parameters.number)
    }

    // Only 200 counts as success; any other status, including other 2xx codes, yields null instead
    // of throwing, so null means either a failed call or an empty body.
    return when (localVarResponse.status) {
      HttpStatusCode.OK -> localVarResponse.body<ResultList<RevenueAccount>?>()
      else -> null
    }
  }

  /**
   * Adds revenue accounts.
   *
   * @param requestBody The revenue accounts to add
   * @param parameterConfiguration Sets the optional query parameters (upsert, writeMode)
   * @return kotlin.collections.List&lt;AddOrUpdateResult&gt;
   */
  suspend fun addRevenueAccounts(`requestBody`: List<RevenueAccount>, parameterConfiguration: AddRevenueAccountsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
    val parameters = AddRevenueAccountsParameter().apply(parameterConfiguration)
    val localVarResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/revenueAccounts") {
      parameter("upsert", parameters.upsert)
      // The enum goes into the query through toString(), so the constant name is sent, e.g.
      // writeMode=ADD_OR_UPDATE.
      parameter("writeMode", parameters.writeMode)
      setBody(requestBody)
    }

    // On failure, the exception carries the status and the raw body text so the server's error can
    // be inspected.
    return when (localVarResponse.status) {
      HttpStatusCode.OK -> localVarResponse.body<List<AddOrUpdateResult>>()
      else -> throw ApiClientException("Api returned ${localVarResponse.status.value}", localVarResponse.status, localVarResponse.bodyAsText())
    }
  }

  /**
   * Updates the passed revenue accounts.
   *
   * @param requestBody The revenue account data
   * @return kotlin.collections.List&lt;AddOrUpdateResult&gt;
   */
  suspend fun updateRevenueAccounts(`requestBody`: List<RevenueAccount>): List<AddOrUpdateResult> {
    return httpClient.patch("$baseUrl/accounts/$koronaAccountId/revenueAccounts") {
      setBody(requestBody)
    }.run {
      // Only 200 is accepted; any other status throws with the raw response text.
      when (status) {
        HttpStatusCode.OK -> body<List<AddOrUpdateResult>>()
        else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
      }
    }
  }

  /**
   * Deletes the passed revenue accounts.
   *
   * @param requestBody The revenue accounts to be deleted
   * @return kotlin.collections.List&lt;AddOrUpdateResult&gt;
   */
  suspend fun deleteRevenueAccounts(`requestBody`: List<RevenueAccount>): List<AddOrUpdateResult> {
    // This DELETE carries the accounts to remove in the request body, not in the path.
    return httpClient.delete("$baseUrl/accounts/$koronaAccountId/revenueAccounts") {
      setBody(requestBody)
    }.run {
      when (status) {
        HttpStatusCode.OK -> body<List<AddOrUpdateResult>>()
        else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
      }
    }
  }

  /**
   * Returns a single revenue account.
   *
   * @param revenueAccountId The revenueAccountId.
   * @return RevenueAccount
   */
  suspend fun getRevenueAccount(`revenueAccountId`: kotlin.String): RevenueAccount {
    return httpClient.get("$baseUrl/accounts/$koronaAccountId/revenueAccounts/$revenueAccountId").run {
      when (status) {
        HttpStatusCode.OK -> body<RevenueAccount>()
        else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
      }
    }
  }

  /**
   * Updates a single revenue account; any status outside 2xx throws.
   *
   * @param revenueAccountId The revenueAccountId.
   * @param requestBody The revenue account data
   * @return Unit
   */
  suspend fun updateRevenueAccount(`revenueAccountId`: kotlin.String, `requestBody`: RevenueAccount): Unit {
    return httpClient.patch("$baseUrl/accounts/$koronaAccountId/revenueAccounts/$revenueAccountId") {
      setBody(requestBody)
    }.run {
      if (!status.isSuccess())
        throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
    }
  }

  /**
   * Deletes a single revenue account; any status outside 2xx throws.
   *
   * @param revenueAccountId The revenueAccountId.
   * @return Unit
   */
  suspend fun deleteRevenueAccount(`revenueAccountId`: kotlin.String): Unit {
    return httpClient.delete("$baseUrl/accounts/$koronaAccountId/revenueAccounts/$revenueAccountId").run {
      if (!status.isSuccess())
        throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
    }
  }
  
  /**
   * Every field defaults to null, so an empty configuration block sends no query parameters and
   * the server applies its defaults.
   */
  data class GetRevenueAccountsParameter(
    /* Defines the page to be returned. */
    var page: kotlin.Int? = null,
    /* Defines the number of items of a single result page. */
    var size: kotlin.Int? = null,
    /* Sort resources by different fields and directions. */
    var sort: kotlin.String? = null,
    /* The revision number */
    var revision: kotlin.Long? = null,
    /* Defines if deleted items will be returned. */
    var includeDeleted: kotlin.Boolean? = null,
    /* The account number. */
    var number: kotlin.String? = null
  )

  enum class WriteModeEnum {
    DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE,
  }

  /**
   * When both upsert and writeMode are set, both are sent.
   */
  data class AddRevenueAccountsParameter(
    /* Defines an update of the designated item, if the item to be added already exists. */
    @Deprecated(message = "")
    var upsert: kotlin.Boolean? = null,
    /* Defines the behavior of the operation for specific input. */
    var writeMode: WriteModeEnum? = null
  )

}
