/*
 * Wraps the account's payment-method REST endpoints in suspend calls made through the supplied
 * Ktor HttpClient. Each call builds its path from baseUrl and the account id, sets the HTTP
 * method, and attaches either a request body or optional query values gathered by a builder
 * lambda. The list read returns null on any non-200 status, while every other call throws
 * ApiClientException carrying the status and response text. The nested parameter classes only
 * collect the optional query values that those lambdas set.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.PaymentMethod
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Every request path is baseUrl followed by /accounts/{koronaAccountId}/paymentMethods, so baseUrl
 * "X" and account "A1" give "X/accounts/A1/paymentMethods"; a trailing slash on baseUrl would
 * double the separator.
 */
class PaymentMethodsApi (private val httpClient: HttpClient,  private val koronaAccountId: String,  private val baseUrl: String) : CloudApi {


    /**
     *
     * parameterConfiguration is used for method's optional parameter builder.
     *
     *
     * parameterConfiguration example:
     * "{
     *      size = 100
     * }"
     *
     * @param parameterConfiguration to set all optional query parameters
     * @return [ResultList<PaymentMethod>], or null if the response status is not OK
     */
    suspend fun getPaymentMethods(parameterConfiguration: (GetPaymentMethodsParameter.() -> Unit) = {}): ResultList<PaymentMethod>? {
        // The caller's lambda runs on a fresh parameter object, so fields it leaves untouched stay
        // null, and the default empty lambda sends no query parameters.
        val param = GetPaymentMethodsParameter().apply(parameterConfiguration)

        val httpResponse: HttpResponse = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods")
            // Only non-null fields become query parameters, each sent as its toString(), so { size
            // = 100; includeDeleted = true } yields ?size=100&includeDeleted=true.
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.includeDeleted?.let { parameter("includeDeleted", it) }
            param.number?.let { parameter("number", it) }
            method = HttpMethod.Get
        }

        // A failed listing is not thrown: any status other than exactly 200 returns null, and the
        // response body is left unread.
        if (httpResponse.status != HttpStatusCode.OK) {
            return null
        }
        // The body is decoded by the client into ResultList<PaymentMethod>, so a decoding failure
        // surfaces as an exception, not as null.
        return httpResponse.body()
    }


    /**
     *
     * parameterConfiguration is used for method's optional parameter builder.
     *
     *
     * parameterConfiguration example:
     * "{
     *      upsert = false
     * }"
     *
     * @param parameterConfiguration to set all optional query parameters
     * @return [List<AddOrUpdateResult>]
     */
    suspend fun addPaymentMethods(requestBody: List<PaymentMethod>, parameterConfiguration: (AddPaymentMethodsParameter.() -> Unit) = {}): List<AddOrUpdateResult> {
        val param = AddPaymentMethodsParameter().apply(parameterConfiguration)

        val httpResponse: HttpResponse = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods")
            // upsert and writeMode are added independently, so setting both sends both; writeMode
            // goes out as the enum constant's name, for example ADD_OR_REPLACE.
            param.upsert?.let { parameter("upsert", it) }
            param.writeMode?.let { parameter("writeMode", it) }
            method = HttpMethod.Post
            setBody(requestBody)
        }
        // Only exactly 200 counts as success here; any other status, including other 2xx codes,
        // throws, with the response text read into the exception.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }


    /**
     * @param requestBody
     * @return [List<AddOrUpdateResult>]
     */
    suspend fun updatePaymentMethods(requestBody: List<PaymentMethod>): List<AddOrUpdateResult> {

        // Add, update and delete of lists share the collection path, so only the HTTP method tells
        // the server which bulk write is meant.
        val httpResponse: HttpResponse = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods")
            method = HttpMethod.Patch
            setBody(requestBody)
        }
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }


    /**
     * @param requestBody
     * @return [List<AddOrUpdateResult>]
     */
    suspend fun deletePaymentMethods(requestBody: List<PaymentMethod>): List<AddOrUpdateResult> {

        // The payment methods to delete travel as the request body, not as ids in the path.
        val httpResponse: HttpResponse = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods")
            method = HttpMethod.Delete
            setBody(requestBody)
        }
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }


    /**
     * @param paymentMethodId
     * @return [PaymentMethod]
     */
    suspend fun getPaymentMethod(paymentMethodId: kotlin.String): PaymentMethod {

        val httpResponse: HttpResponse = httpClient.request {
            // The id is placed into the path as given, so it must not contain characters such as
            // '/' or '?' that would change the URL's structure.
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods/${paymentMethodId}")
            method = HttpMethod.Get
        }
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }
        return httpResponse.body()
    }


    /**
     * @param paymentMethodId
     * @param requestBody
     */
    suspend fun updatePaymentMethod(paymentMethodId: kotlin.String, requestBody: cloud.cysatec.model.PaymentMethod) {

        val response = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods/${paymentMethodId}")
            method = HttpMethod.Patch
            setBody(requestBody)
        }
        // Single-item writes accept any 2xx status and decode nothing, so a 204 with an empty body
        // completes normally.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }


    /**
     * @param paymentMethodId
     */
    suspend fun deletePaymentMethod(paymentMethodId: kotlin.String) {

        val response = httpClient.request {
            url("$baseUrl/accounts/${koronaAccountId}/paymentMethods/${paymentMethodId}")
            method = HttpMethod.Delete
        }
        // Same success rule as the single update: any 2xx passes, anything else throws with the
        // response text.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * this class is used by an optional parameter builder [getPaymentMethods] method.
     */
    data class GetPaymentMethodsParameter(

        /* pagination support */

        /**
         * start page number
         */

        var page: Int? = null,

        /**
         * number of elements on a page
         */
        var size: Int? = null,

        /**
         * sort of elements
         */

        var sort: String? = null,



        /**
         * revision to list objects after
         */
        var revision: Long? = null,
        /**
         * whether deleted objects are included
         */

        var includeDeleted: Boolean? = null,
        /**
         * number to search for
         */

        var number: String? = null
    )

    /**
     * this class is used by an optional parameter builder [addPaymentMethods] method.
     */
    data class AddPaymentMethodsParameter(

        /**
         * Set upsert to true or false.
         */
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        /**
         * Import mode, see [WriteModeEnum].
         */

        var writeMode: WriteModeEnum? = null
    )

    /**
     *
     * Values: DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE
     */
    enum class WriteModeEnum {

        /**
         * Choosing DEFAULT sends the literal name DEFAULT, while leaving writeMode null omits the
         * parameter entirely.
         */
        DEFAULT,

        ADD_OR_UPDATE,

        ADD_OR_REPLACE;
    }
}
