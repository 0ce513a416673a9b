/*
 * Fetches voucher transactions for one account over HTTP, building every URL from the base URL and
 * account id given at construction. The single-item call returns the decoded transaction or throws
 * ApiClientException. The list call fills a parameter object from a caller lambda, sends its
 * fields as query parameters and returns null on failure.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.VoucherTransaction
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

public class VoucherTransactionsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {
    /**
     * Only status 200 is deserialized; any other status, even another 2xx code, throws with the
     * status and raw body text.
     */
    public suspend fun getVoucherTransaction(voucherTransactionId: String): VoucherTransaction {
        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/voucherTransactions/$voucherTransactionId")

        if(response.status == HttpStatusCode.OK) {
            return response.body()
        }
        else {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    public suspend fun getVoucherTransactions(
        parameterConfiguration: GetVoucherTransactionsParameter.() -> Unit = {}
    ): ResultList<VoucherTransaction>? {
        // Fields left unset stay null, and Ktor's parameter() adds nothing for a null value, so
        // the default lambda sends no query parameters.
        val parameters = GetVoucherTransactionsParameter().apply(parameterConfiguration)

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/voucherTransactions") {
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
        }

        if(response.status == HttpStatusCode.OK) {
            return response.body()
        }

        // Any non-OK status yields no result instead of an exception
        return null
    }

    /**
     * Mutable vars let the configuration lambda assign fields directly through its receiver.
     */
    public data class GetVoucherTransactionsParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var sort: String? = null,
        public var revision: Long? = null
    )
}
