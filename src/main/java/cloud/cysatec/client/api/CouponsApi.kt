/*
 * Fetches one account's coupons over HTTP with a Ktor client. Single lookups throw on any non-200
 * status, while list lookups take optional query filters from a builder lambda and return null
 * instead.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Coupon
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class CouponsApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    data class GetCouponsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var number: String? = null,
    )

    suspend fun getCoupon(couponId: String): Coupon {
        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/coupons/" + couponId)

        /**
         * Only exactly 200 counts as success, so a 201 or 204 also throws, carrying the status and
         * the raw body text.
         */
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
            )
        }
        return response.body<Coupon>()
    }

    suspend fun getCoupons(parameterConfiguration: GetCouponsParameter.() -> Unit = {}): ResultList<Coupon>? {
        val param = GetCouponsParameter()
        // The caller's lambda runs on a fresh parameter object, so any field it leaves unset stays
        // null.
        param.parameterConfiguration()

        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/coupons") {
            // Ktor's parameter skips null values, so only the filters the caller set reach the
            // query string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("number", param.number)
        }
        if (response.status != HttpStatusCode.OK) {
            // Any status other than 200 yields null, and the response body is dropped.
            return null
        }
        return response.body<ResultList<Coupon>>()
    }
}
