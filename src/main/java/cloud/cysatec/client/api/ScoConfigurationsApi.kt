/*
 * Wraps the account-scoped scoConfigurations REST resource in suspend functions over a Ktor
 * HttpClient, building every URL from the baseUrl and koronaAccountId given at construction.
 * Optional query parameters are collected by running the caller's lambda against a fresh parameter
 * data class and then handing each field to Ktor's parameter builder. The paged read returns null
 * on any status other than 200. Add, bulk update, bulk delete and single get throw
 * ApiClientException unless the status is exactly 200, while single update and delete accept any
 * 2xx. The class keeps no state beyond its constructor values, so calls need no particular order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.ScoConfiguration

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UnusedImport")
class ScoConfigurationsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    /**
     * Every field defaults to null, and Ktor's parameter() appends nothing for a null value, so
     * unset fields are left out of the query string entirely.
     */
    data class GetScoConfigurationsParameter (
          var page: Int? = null, 
          var size: Int? = null, 
          var sort: String? = null, 
          var revision: Long? = null, 
          var includeDeleted: Boolean? = null, 
          var number: String? = null
    )

    /**
     * 
     * Returns single page of data items.
     * @param parameterConfiguration sets the optional query parameters (page, size, sort, revision, includeDeleted, number)
     * @return [ResultList<ScoConfiguration>], or null if the response status is not OK
     */
    suspend fun getScoConfigurations(parameterConfiguration: GetScoConfigurationsParameter.() -> Unit = {}): ResultList<ScoConfiguration>? {
        // A new instance per call means settings never leak between requests; for example,
        // getScoConfigurations { page = 2; size = 50 } sends ?page=2&size=50 and nothing else.
        val parameter = GetScoConfigurationsParameter()
        parameterConfiguration.invoke(parameter)
        val localVarResponse = httpClient.get {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations")
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
        }

        // Only an exact 200 is decoded. A 204, another 2xx or an error status all yield null
        // without throwing, so callers cannot tell an empty outcome from a failure.
        return when {localVarResponse.status == HttpStatusCode.OK -> localVarResponse.body<ResultList<ScoConfiguration>?>()
            else -> null
        }
    }

    /**
     * Both fields are sent when set; upsert is kept only as a deprecated flag beside writeMode.
     */
    data class AddScoConfigurationsParameter (
          @Deprecated("") var upsert: Boolean? = null, 
          var writeMode: WriteModeEnum? = null
    )

    @Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UnusedImport")
    enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }



    /**
     * 
     * @param requestBody  
     * @param parameterConfiguration sets the optional query parameters (upsert, writeMode)
     * @return [kotlin.collections.List<AddOrUpdateResult>]
     */
    suspend fun addScoConfigurations(requestBody: kotlin.collections.List<ScoConfiguration>, parameterConfiguration: AddScoConfigurationsParameter.() -> Unit = {}): kotlin.collections.List<AddOrUpdateResult> {
        val parameter = AddScoConfigurationsParameter()
        parameterConfiguration.invoke(parameter)
        val localVarResponse = httpClient.post {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations")
            parameter("upsert", parameter.upsert)
            // Ktor turns the enum into a string with toString(), so the constant name such as
            // ADD_OR_UPDATE goes on the wire as written.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }

        // A 201 or other non-200 success also throws here. The exception carries the numeric
        // status, the status object and the full response text for diagnosis.
        return when {localVarResponse.status == HttpStatusCode.OK -> localVarResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${localVarResponse.status.value}", localVarResponse.status, localVarResponse.bodyAsText())
        }
    }

    /**
     * 
     * @param requestBody  
     * @return [kotlin.collections.List<AddOrUpdateResult>]
     */
    suspend fun updateScoConfigurations(requestBody: kotlin.collections.List<ScoConfiguration>): kotlin.collections.List<AddOrUpdateResult> {
        // This bulk PATCH targets the collection path and sends the whole list in one request,
        // unlike updateScoConfiguration, which addresses one id.
        val localVarResponse = httpClient.patch {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations")
            setBody(requestBody)
        }

        return when {localVarResponse.status == HttpStatusCode.OK -> localVarResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${localVarResponse.status.value}", localVarResponse.status, localVarResponse.bodyAsText())
        }
    }

    /**
     * 
     * @param requestBody  
     * @return [kotlin.collections.List<AddOrUpdateResult>]
     */
    suspend fun deleteReceiptLayoutConfigurations_1(requestBody: kotlin.collections.List<ScoConfiguration>): kotlin.collections.List<AddOrUpdateResult> {
        // The items to remove travel in the body of a DELETE on the collection path. Results and
        // errors are handled exactly as in the bulk add and update calls.
        val localVarResponse = httpClient.delete {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations")
            setBody(requestBody)
        }

        return when {localVarResponse.status == HttpStatusCode.OK -> localVarResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${localVarResponse.status.value}", localVarResponse.status, localVarResponse.bodyAsText())
        }
    }

    /**
     * 
     * Returns specified data item.
     * @param scoConfigurationId
     * @return [ScoConfiguration]
     */
    suspend fun getScoConfiguration(scoConfigurationId: kotlin.String): ScoConfiguration {
        val localVarResponse = httpClient.get {
            // The id is interpolated into the path as given, with no encoding done by this code.
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations/${scoConfigurationId}")
        }

        return when {localVarResponse.status == HttpStatusCode.OK -> localVarResponse.body<ScoConfiguration>()
            else -> throw ApiClientException("Api returned ${localVarResponse.status.value}", localVarResponse.status, localVarResponse.bodyAsText())
        }
    }

    /**
     * 
     * Persists provided model with same id; any status outside 2xx throws.
     * @param scoConfigurationId
     * @param requestBody new model to be persisted
     * @return [Unit]
     */
    suspend fun updateScoConfiguration(scoConfigurationId: kotlin.String, requestBody: ScoConfiguration): Unit {
        val response = httpClient.patch {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations/${scoConfigurationId}")
            setBody(requestBody)
        }
        // isSuccess() accepts any status from 200 to 299, so 204 passes here. The response body is
        // ignored on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * 
     * Deletes the specified data item; any status outside 2xx throws.
     * @param scoConfigurationId
     * @return [Unit]
     */
    suspend fun deleteScoConfiguration(scoConfigurationId: kotlin.String): Unit {
        val response = httpClient.delete {
            url("$baseUrl/accounts/${koronaAccountId}/scoConfigurations/${scoConfigurationId}")
        }
        // A 204 No Content counts as success just as 200 does, and nothing is decoded from the
        // reply.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

}
