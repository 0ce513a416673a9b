/*
 * Wraps the REST endpoints for one account's payment method categories, building each URL from
 * baseUrl and koronaAccountId and sending every request through the supplied Ktor HttpClient.
 * Callers configure optional query values by filling a parameter holder in a lambda before the
 * request is built, and only the fields they set are sent. Bulk writes send a list body and decode
 * a list of AddOrUpdateResult, while single-item updates and deletes return nothing. Failures
 * raise ApiClientException with the status and body text, except in the list read, which returns
 * null.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PaymentMethodCategory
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

class PaymentMethodCategoriesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    /**
     * Each null field is left off the query string; setting only page = 2 and size = 50 yields
     * ?page=2&size=50.
     */
    data class GetPaymentMethodCategoriesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * upsert and writeMode are checked separately, so setting both sends both query parameters.
     */
    data class AddPaymentMethodCategoriesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * The lambda runs with the holder as receiver, so callers write { page = 0; includeDeleted =
     * true }. Any status other than 200, including 204, gives null rather than an exception.
     */
    suspend fun getPaymentMethodCategories(parameterConfiguration: GetPaymentMethodCategoriesParameter.() -> Unit = {}): ResultList<PaymentMethodCategory>? {
         val param = GetPaymentMethodCategoriesParameter()
         parameterConfiguration(param)
         
        val response = httpClient.get("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories""") {
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.includeDeleted?.let { parameter("includeDeleted", it) }
            param.number?.let { parameter("number", it) }
        }
        when(response.status) {
            HttpStatusCode.OK -> {
                // The body is decoded as nullable, so a JSON null payload also comes back as null.
                return response.body<ResultList<PaymentMethodCategory>?>()
            }
            else -> return null
        }
    }
    
    /**
     * This lambda takes the holder as an argument, not as receiver, so callers write {
     * it.writeMode = WriteModeEnum.ADD_OR_UPDATE }.
     */
    suspend fun addPaymentMethodCategories(requestBody: List<PaymentMethodCategory>, parameterConfiguration: (AddPaymentMethodCategoriesParameter) -> Unit = {}): List<AddOrUpdateResult> {
         val param = AddPaymentMethodCategoriesParameter()
         parameterConfiguration(param)
         
        val response = httpClient.post("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories""") {
            param.upsert?.let { parameter("upsert", it) }
            // Ktor's parameter turns the value into text with toString, so the enum's name, such
            // as ADD_OR_REPLACE, is what goes on the query.
            param.writeMode?.let { parameter("writeMode", it) }
            setBody(requestBody)
        }
        // Only exactly 200 is accepted here; a 201 or 204 throws ApiClientException, and the
        // exception carries the response text read as a string.
        when(response.status) {
            HttpStatusCode.OK -> {
                return response.body<List<AddOrUpdateResult>>()
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    
    suspend fun updatePaymentMethodCategories(requestBody: List<PaymentMethodCategory>): List<AddOrUpdateResult> {
        val response = httpClient.patch("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories""") {
            setBody(requestBody)
        }
        when(response.status) {
            HttpStatusCode.OK -> {
                return response.body<List<AddOrUpdateResult>>()
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    
    suspend fun deletePaymentMethodCategories(requestBody: List<PaymentMethodCategory>): List<AddOrUpdateResult> {
        // This DELETE request carries the list of categories as its body instead of addressing one
        // category by path.
        val response = httpClient.delete("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories""") {
            setBody(requestBody)
        }
        when(response.status) {
            HttpStatusCode.OK -> {
                return response.body<List<AddOrUpdateResult>>()
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    
    suspend fun getPaymentMethodCategory(paymentMethodCategoryId: String): PaymentMethodCategory {
        // The id is placed into the path as given, so any characters that are not valid in a path
        // reach the URL unescaped.
        val response = httpClient.get("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories/${paymentMethodCategoryId}""") {
        }
        when(response.status) {
            HttpStatusCode.OK -> {
                return response.body<PaymentMethodCategory>()
            }
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    
    /**
     * Nothing is returned; any status outside 2xx throws ApiClientException.
     */
    suspend fun updatePaymentMethodCategory(paymentMethodCategoryId: String, requestBody: PaymentMethodCategory) {
        val response = httpClient.patch("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories/${paymentMethodCategoryId}""") {
            setBody(requestBody)
        }
        // isSuccess accepts the whole 200–299 range, so a 204 with no body counts as success,
        // unlike the bulk calls, which require 200.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    
    suspend fun deletePaymentMethodCategory(paymentMethodCategoryId: String) {
        val response = httpClient.delete("""$baseUrl/accounts/${koronaAccountId}/paymentMethodCategories/${paymentMethodCategoryId}""") {
        }
        // Any 2xx status ends the call quietly, and the response body is not read.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    
    
}
