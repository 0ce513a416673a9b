package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Receipt
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

public class PointsOfSaleApi(override val httpClient: HttpClient, override val koronaAccountId: String, override val baseUrl: String) : CloudApi {

    public suspend fun getPointOfSaleReceipt(pointOfSaleId: String, receiptId: String, parameterConfiguration: GetPointOfSaleReceiptParameter.() -> Unit = {}): Receipt {
        val parameter = GetPointOfSaleReceiptParameter()
        // The caller's block runs on fresh defaults; the default empty block sends no options.
        parameter.parameterConfiguration()

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts/$receiptId") {
            // Ktor adds no query entry for a null value, so options left unset are left out of the
            // URL.
            parameter("couplingId", parameter.couplingId)
            parameter("voidedItems", parameter.voidedItems)
        }

        // Only 200 counts as success, so any other status, including other 2xx codes, throws with
        // the response body text attached.
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }


    public data class AddPointOfSaleEndOfDayStatementsParameter(
        public var couplingId: String? = null
    )

    public data class AddPointOfSaleReceiptsParameter(
        public var couplingId: String? = null,
        public var disableReceiptNumberPrefix: Boolean? = null
    )


}
