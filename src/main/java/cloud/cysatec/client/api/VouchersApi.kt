package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Voucher
import cloud.cysatec.model.VoucherTransaction

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Vouchers
 *
 */
class VouchersApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    
/**
 * Lists one voucher's transactions; the page, size, sort and revision options are passed through
 * unchanged as query parameters.
 */
@Suppress("unused")
/**
 * Returns all transactions for a voucher
 *
 * Returns all transactions for a particular voucher. Use the &#x60;voucherId&#x60; for retrieving data. 
 * @param voucherId Use the id of the voucher for retrieving data.
 * @param parameterConfiguration configuration lambda to set optional parameters 
    *
    *
    * @see GetVoucherVoucherTransactionsParameter for available parameters
    * @return ResultList<VoucherTransaction>
*/
suspend fun getVoucherVoucherTransactions(voucherId: kotlin.String, parameterConfiguration: GetVoucherVoucherTransactionsParameter.() -> Unit = {}): ResultList<VoucherTransaction>  {
    // The lambda runs on a new parameter object for every call, so options never carry over
    // between calls. An empty lambda sends no query options.
    val parameter = GetVoucherVoucherTransactionsParameter().apply(parameterConfiguration)
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions"
    val requestBuilder = HttpRequestBuilder()
    // url() runs before parameter(), because setting the URL from a string afterwards would
    // replace the query built so far.
    requestBuilder.url(uri)
    // Ktor's parameter() skips null values, so only the options the caller set end up in the
    // query, e.g. page = 2 and size = 50 give "?page=2&size=50".
    requestBuilder.parameter("page", parameter.page)
requestBuilder.parameter("size", parameter.size)
requestBuilder.parameter("sort", parameter.sort)
requestBuilder.parameter("revision", parameter.revision)
    requestBuilder.method = HttpMethod.Get

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<ResultList<VoucherTransaction>>()
        }
    }
    // Only 200 counts as success; any other status, including other 2xx codes, throws with the
    // status and the raw response text.
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

/**
 * Posts the whole list in one request; the result list comes back only on 200.
 */
@Suppress("unused")
/**
 * Add transactions to a voucher
 *
 * Add transactions to a particular voucher. Use the &#x60;voucherId&#x60; for adding data. 
 * @param voucherId Use the id of the voucher for adding data.
    * @param requestBody List of new VoucherTransaction
    *
* @return List<AddOrUpdateResult>
*/
suspend fun addVoucherVoucherTransactions(voucherId: kotlin.String, requestBody: List<VoucherTransaction>): List<AddOrUpdateResult>  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Post
    requestBuilder.url(uri)
    // setBody captures the full List<VoucherTransaction> type, so the element type is kept when
    // the body is serialized.
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<List<AddOrUpdateResult>>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Update transactions of a voucher.
 *
 * Update transactions which are already assigned to the given voucher. Use the &#x60;voucherId&#x60; for updating data. 
 * @param voucherId Use the id of the voucher for updating data.
    * @param requestBody Transactions to update.
    *
* @return List<AddOrUpdateResult>
*/
suspend fun updateVoucherVoucherTransactions(voucherId: kotlin.String, requestBody: List<VoucherTransaction>): List<AddOrUpdateResult>  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Patch
    requestBuilder.url(uri)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<List<AddOrUpdateResult>>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Returns a list containing Vouchers
 *
 * @param parameterConfiguration configuration lambda to set optional parameters 
    *
    *
    * @see GetVouchersParameter for available parameters
    * @return ResultList<Voucher>, or null if the API does not answer with OK
*/
suspend fun getVouchers(parameterConfiguration: GetVouchersParameter.() -> Unit = {}): ResultList<Voucher>? {
    // As above, each call starts from all-null options, so only what the lambda sets is sent.
    val parameter = GetVouchersParameter().apply(parameterConfiguration)
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.url(uri)
    requestBuilder.parameter("page", parameter.page)
requestBuilder.parameter("size", parameter.size)
requestBuilder.parameter("sort", parameter.sort)
requestBuilder.parameter("revision", parameter.revision)
// Non-string values go out through toString(), so includeDeleted = true is sent as
// "includeDeleted=true".
requestBuilder.parameter("includeDeleted", parameter.includeDeleted)
requestBuilder.parameter("tag", parameter.tag)
requestBuilder.parameter("customer", parameter.customer)
requestBuilder.parameter("number", parameter.number)
    requestBuilder.method = HttpMethod.Get

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            // The type argument is nullable, so a null JSON body is returned as null instead of
            // failing to decode.
            return response.body<ResultList<Voucher>?>()
        }
    }
    
    // Unlike the other reads, a non-200 answer gives null here rather than throwing, so callers
    // must handle null.
    return null
    
}

@Suppress("unused")
/**
 * Creates vouchers
 *
 * Creates a list of vouchers.  
 * @param requestBody List of new vouchers
    * @param parameterConfiguration configuration lambda to set optional parameters 
    *
    *
    * @see AddVouchersParameter for available parameters
    * @return List<AddOrUpdateResult>
*/
suspend fun addVouchers(requestBody: List<Voucher>, parameterConfiguration: AddVouchersParameter.() -> Unit = {}): List<AddOrUpdateResult>  {
    // A fresh AddVouchersParameter per call; with the default lambda neither upsert nor writeMode
    // is sent.
    val parameter = AddVouchersParameter().apply(parameterConfiguration)
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Post
    requestBuilder.url(uri)
    requestBuilder.parameter("upsert", parameter.upsert)
// The enum is sent by its name, e.g. WriteModeEnum.ADD_OR_UPDATE becomes
// "writeMode=ADD_OR_UPDATE". If both upsert and writeMode are set, both are sent.
requestBuilder.parameter("writeMode", parameter.writeMode)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<List<AddOrUpdateResult>>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Update vouchers
 *
 * Update a list of vouchers. 
 * @param requestBody Vouchers to update.   
    * @return List<AddOrUpdateResult>
*/
suspend fun updateVouchers(requestBody: List<Voucher>): List<AddOrUpdateResult>  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Patch
    requestBuilder.url(uri)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<List<AddOrUpdateResult>>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

/**
 * DELETE with a JSON body; the vouchers to delete are taken from the body, not from the path.
 */
@Suppress("unused")
/**
 * Delete vouchers
 *
 * Delete a list of vouchers.
 * @param requestBody Vouchers to delete.   
    * @return List<AddOrUpdateResult>
*/
suspend fun deleteVouchers(requestBody: List<Voucher>): List<AddOrUpdateResult>  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Delete
    requestBuilder.url(uri)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<List<AddOrUpdateResult>>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Get a Voucher
 *
 * Use this endpoint for retrieving a voucher by using a particular &#x60;voucherId&#x60;. 
 * @param voucherId Use the id of the voucher for retrieving data.
    * @return Voucher
*/
suspend fun getVoucher(voucherId: kotlin.String): Voucher  {
    
    // The path is built from the account id given to the constructor plus the voucher id, e.g.
    // "$baseUrl/accounts/A/vouchers/V".
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.url(uri)
    requestBuilder.method = HttpMethod.Get

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<Voucher>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Update a Voucher
 *
 * Update the values of a voucher. Use the &#x60;voucherId&#x60; for updating data. 
 * @param voucherId Use the id of the voucher for updating data.
    * @param requestBody Voucher with all fields to be updated is required.
*/
suspend fun updateVoucher(voucherId: kotlin.String, requestBody: Voucher)  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Patch
    requestBuilder.url(uri)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()
    if (!response.status.isSuccess())
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    
}

@Suppress("unused")
/**
 * Delete a Voucher
 *
 * Delete a voucher. Use the &#x60;voucherId&#x60; for deleting data. 
 * @param voucherId Use the id of the voucher for deleting data.
*/
suspend fun deleteVoucher(voucherId: kotlin.String): Unit  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Delete
    requestBuilder.url(uri)

    val response = HttpStatement(requestBuilder, httpClient).execute()
    if (!response.status.isSuccess())
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    
}

@Suppress("unused")
/**
 * Get a voucher transaction
 *
 * Returns a particular voucher transaction. Use the &#x60;voucherId&#x60; for retrieving data. 
 * @param voucherId Use the id of the voucher for retrieving data.
    * @param voucherTransactionId Use the id of the voucher transaction for retrieving data.
    * @return VoucherTransaction
*/
suspend fun getVoucherVoucherTransaction(voucherId: kotlin.String, voucherTransactionId: kotlin.String): VoucherTransaction  {
    
    // Both ids are placed in the path in order: voucher first, then transaction.
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions/$voucherTransactionId"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.url(uri)
    requestBuilder.method = HttpMethod.Get

    val response = HttpStatement(requestBuilder, httpClient).execute()

    when(response.status) { 
        HttpStatusCode.OK -> {
            return response.body<VoucherTransaction>()
        }
    }
    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
}

@Suppress("unused")
/**
 * Update a voucher transaction
 *
 * Update a particular voucher transaction. Use the &#x60;voucherId&#x60; for updating data. 
 * @param voucherId Use the id of the voucher for updating data.
    * @param voucherTransactionId Use the id of the voucher transaction for updating data.
    * @param requestBody VoucherTransaction with all fields to be updated.
*/
suspend fun updateVoucherVoucherTransaction(voucherId: kotlin.String, voucherTransactionId: kotlin.String, requestBody: VoucherTransaction)  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions/$voucherTransactionId"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Patch
    requestBuilder.url(uri)
    requestBuilder.setBody(requestBody)

    val response = HttpStatement(requestBuilder, httpClient).execute()
    if (!response.status.isSuccess())
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    
}

@Suppress("unused")
/**
 * Void a voucher transaction
 *
 * Void a particular transaction. Use the &#x60;voucherId&#x60; for updating data. 
 * @param voucherId Use the id of the voucher for updating data.
    * @param voucherTransactionId Use the id of the voucher transaction for voiding the transaction.
*/
suspend fun voidVoucherVoucherTransaction(voucherId: kotlin.String, voucherTransactionId: kotlin.String): Unit  {
    
    val uri = "$baseUrl/accounts/$koronaAccountId/vouchers/$voucherId/transactions/$voucherTransactionId/void"
    val requestBuilder = HttpRequestBuilder()
    requestBuilder.method = HttpMethod.Patch
    requestBuilder.url(uri)

    // The request carries no body; the target transaction is named only by the path ending in
    // /void.
    val response = HttpStatement(requestBuilder, httpClient).execute()
    if (!response.status.isSuccess())
        throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    
}

    /**
     * Every field defaults to null, meaning "leave out of the query". The fields are var so the
     * configuration lambda can set them on the receiver.
     */
    data class GetVoucherVoucherTransactionsParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
    )

    /**
     * Same rule as above: a null field is not sent, so the server's own default applies to it.
     */
    data class GetVouchersParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var tag: kotlin.String? = null,
        var customer: kotlin.String? = null,
        var number: kotlin.String? = null,
    )

    /**
    @param writeMode  (optional)
    */
    data class AddVouchersParameter(
        @Deprecated("") var upsert: kotlin.Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * Constant names are sent verbatim as query values, so renaming one changes what the server
     * receives.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

}
