package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Language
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

/**
 * Languages API
 *
 */
public class LanguagesApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    public enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }

    /**
     * Query Parameter
     *
     * @param page
     * @param size
     * @param sort
     * @param revision
     * @param includeDeleted
     * @param number
     */
    public data class GetLanguagesParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
        public var revision: Long? = null,
        public var includeDeleted: Boolean? = null,
        public var number: String? = null,
    )

    /**
     * Searches for Languages
     *
     * @param [parameterConfiguration] A lambda with the actual parameters for this operation. The parameters are prefilled with the default values. In order to change parameters use it to configure the inner data class  
     * @return [ResultList], or null if the API does not answer with OK
     */
    public suspend fun getLanguages(parameterConfiguration: GetLanguagesParameter.() -> Unit = {}): ResultList<Language>? {
        // A fresh instance per call means settings made in one lambda never carry over to later
        // calls.
        val parameter = GetLanguagesParameter()
        parameter.apply(parameterConfiguration)

        val response: HttpResponse = httpClient.get("$baseUrl/accounts/${koronaAccountId}/languages") {
            // Ktor's parameter() skips null values, so any field left unset is left out of the
            // query string rather than sent empty.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("revision", parameter.revision)
            parameter("includeDeleted", parameter.includeDeleted)
            parameter("number", parameter.number)
        }

        // Any status other than 200, including other 2xx codes, yields null rather than an
        // exception, unlike the other calls in this class.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<Language>?>()
    }

    /**
     * Query Parameter
     *
     * @param upsert upsert
     * @param writeMode writeMode
     */
    public data class AddLanguagesParameter(
        @Deprecated("")
        public var upsert: Boolean? = null,
        public var writeMode: WriteModeEnum? = null,
    )

    /**
     * Creates Languages
     *
     * @param requestBody  
     * @param [parameterConfiguration] A lambda with the actual parameters for this operation. The parameters are prefilled with the default values. In order to change parameters use it to configure the inner data class  
     * @return [List]<[AddOrUpdateResult]> 
     */
    public suspend fun addLanguages(requestBody: List<Language>, parameterConfiguration: AddLanguagesParameter.() -> Unit = {}): List<AddOrUpdateResult> {
        val parameter = AddLanguagesParameter()
        parameter.apply(parameterConfiguration)

        val response: HttpResponse = httpClient.post("$baseUrl/accounts/${koronaAccountId}/languages") {
            parameter("upsert", parameter.upsert)
            // The enum goes out by its toString(), which is the constant name such as
            // ADD_OR_UPDATE. upsert and writeMode are independent, and both are sent when both are
            // set.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }

        return when (val responseStatusCode = response.status ) {
            // Only 200 counts as success; every other status, even 201 or 204, throws with the raw
            // response text attached.
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${responseStatusCode.value}", responseStatusCode, response.bodyAsText())
        }
    }

    /**
     * Updates Languages
     *
     * @param requestBody  
     * @return [List]<[AddOrUpdateResult]> 
     */
    public suspend fun updateLanguages(requestBody: List<Language>): List<AddOrUpdateResult> {

        val response: HttpResponse = httpClient.patch("$baseUrl/accounts/${koronaAccountId}/languages") {
            setBody(requestBody)
        }

        return when (val responseStatusCode = response.status ) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${responseStatusCode.value}", responseStatusCode, response.bodyAsText())
        }
    }

    /**
     * Deletes Languages
     *
     * @param requestBody  
     * @return [List]<[AddOrUpdateResult]> 
     */
    public suspend fun deleteLanguages(requestBody: List<Language>): List<AddOrUpdateResult> {

        val response: HttpResponse = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/languages") {
            setBody(requestBody)
        }

        return when (val responseStatusCode = response.status ) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${responseStatusCode.value}", responseStatusCode, response.bodyAsText())
        }
    }

    /**
     * Gets a Language
     *
     * @param languageId  
     * @return [Language] 
     */
    public suspend fun getLanguage(languageId: String): Language {

        // languageId is placed into the path exactly as given.
        val response: HttpResponse = httpClient.get("$baseUrl/accounts/${koronaAccountId}/languages/$languageId") {
        }

        return when (val responseStatusCode = response.status ) {
            HttpStatusCode.OK -> response.body<Language>()
            else -> throw ApiClientException("Api returned ${responseStatusCode.value}", responseStatusCode, response.bodyAsText())
        }
    }

    /**
     * Updates a Language
     *
     * @param languageId  
     * @param requestBody  
     * @return [Unit] 
     */
    public suspend fun updateLanguage(languageId: String, requestBody: Language): Unit {

        val response = httpClient.patch("$baseUrl/accounts/${koronaAccountId}/languages/$languageId") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Deletes a Language
     *
     * @param languageId  
     * @return [Unit] 
     */
    public suspend fun deleteLanguage(languageId: String): Unit {

        val response = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/languages/$languageId") {
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }


}
