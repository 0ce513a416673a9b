package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.PosBalance
import cloud.cysatec.model.PosMaxNumbers
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val koronaAccountId: String,
) : CloudApi {

    suspend fun getPointOfSaleBalances(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleBalancesParameter.() -> Unit = {}
    ): ResultList<PosBalance>? {
        val param = GetPointOfSaleBalancesParameter().apply(parameterConfiguration)
        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/pointsOfSale/" + pointOfSaleId + "/balances") {
            // Ktor's parameter() skips null values, so only the fields the caller sets are sent as
            // query parameters.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("zCount", param.zCount)
            parameter("cashier", param.cashier)
        }
        // Any status other than 200 yields null, not an exception, so callers cannot tell a failed
        // request from an empty result.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    suspend fun getPointOfSaleMaxNumbers(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleMaxNumbersParameter.() -> Unit = {},
    ): PosMaxNumbers {
        val param = GetPointOfSaleMaxNumbersParameter().apply(parameterConfiguration)
        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/pointsOfSale/" + pointOfSaleId + "/maxNumbers") {
            parameter("couplingId", param.couplingId)
        }
        // Unlike the balances call, a non-200 status throws, carrying the status and response body
        // text for diagnosis.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText(),
            )
        }
        return response.body<PosMaxNumbers>()
    }

    /**
     * Every field defaults to null, so the no-op default configuration sends no query parameters.
     */
    data class GetPointOfSaleBalancesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: List<String>? = null,
        var revision: String? = null,
        var zCount: Long? = null,
        var cashier: String? = null,
    )

    data class GetPointOfSaleMaxNumbersParameter(
        var couplingId: String? = null,
    )

}
