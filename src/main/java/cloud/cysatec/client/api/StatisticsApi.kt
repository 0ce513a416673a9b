/*
 * Wraps the statistics endpoints of a remote REST API as suspend functions, each sending one GET
 * under a path built from the base URL and account id. Each function makes a fresh parameter
 * holder, lets the caller fill it through a receiver lambda, and adds the fields as query
 * parameters. It then sends the request on the shared HttpClient. A status other than 200 is
 * raised as ApiClientException with the status and response text; otherwise the body is converted
 * to that endpoint's model type. The only state is the three constructor values, so calls need no
 * particular order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.StatisticListFinancialAccountingData
import cloud.cysatec.model.StatisticListSectorData
import cloud.cysatec.model.StatisticListTopSeller
import cloud.cysatec.model.StatisticMapStringRevenueData
import cloud.cysatec.model.StatisticRevenueData

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import java.time.LocalDate
import java.time.OffsetDateTime

/**
 * Every URL is baseUrl + "/accounts/" + koronaAccountId + a statistics path, joined by plain
 * string concatenation, so a trailing slash on baseUrl would produce a double slash.
 */
public class StatisticsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
    /**
     * Mutable holder filled by the caller's lambda; both fields default to null, and a null field
     * is not sent at all.
     */
    public data class GetFinancialAccountingDataParameter(
        public var revision: Long? = null,
        public var day: LocalDate? = null,
    )

    /**
     * Get financial accounting data, optionally filtered by revision and day.
     */
    public suspend fun getFinancialAccountingData(parameterConfiguration: GetFinancialAccountingDataParameter.() -> Unit = {}) : StatisticListFinancialAccountingData {
        // A new instance per call, so settings from one call never leak into the next; with the
        // default empty lambda every field stays null and the request carries no query parameters.
        val parameter = GetFinancialAccountingDataParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/financialAccounting")
                    // Ktor's parameter skips null values and otherwise appends value.toString(),
                    // so the day goes out in ISO-8601 form.
                    parameter("revision", parameter.revision)
                    parameter("day", parameter.day)
            }
            // Only exactly 200 counts as success, so a 201 or 204 also throws; the error body is
            // read as text first so the caller can inspect the server's message.
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            // Conversion depends on the content negotiation installed on the supplied HttpClient;
            // a body that does not match the model type makes this call throw.
            return response.body<StatisticListFinancialAccountingData>()
    }

    /**
     * Sent by its constant name through toString, e.g. period = MONTH puts period=MONTH in the
     * query.
     */
    public enum class PeriodEnum {
        DAY, WEEK, MONTH, YEAR
    }

    public data class GetRevenueParameter(
        public var organizationalUnit: String? = null,
        public var period: PeriodEnum? = null,
    )

    /**
     * Get the revenue data, optionally filtered by organizational unit and period.
     */
    public suspend fun getRevenue(parameterConfiguration: GetRevenueParameter.() -> Unit = {}) : StatisticRevenueData {
        val parameter = GetRevenueParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/revenueData")
                    parameter("organizationalUnit", parameter.organizationalUnit)
                    parameter("period", parameter.period)
            }
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            return response.body<StatisticRevenueData>()
    }

    /**
     * Same fields as GetRevenueParameter but a separate type, so each endpoint's configuration
     * lambda has its own receiver.
     */
    public data class GetRevenueForCustomerGroupsParameter(
        public var organizationalUnit: String? = null,
        public var period: PeriodEnum? = null,
    )

    /**
     *
     * Get the revenue data for customer groups.
     *
     */
    public suspend fun getRevenueForCustomerGroups(parameterConfiguration: GetRevenueForCustomerGroupsParameter.() -> Unit = {}) : StatisticMapStringRevenueData {
        val parameter = GetRevenueForCustomerGroupsParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/revenueDataForCustomerGroups")
                    parameter("organizationalUnit", parameter.organizationalUnit)
                    parameter("period", parameter.period)
            }
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            // Shares its return type with getRevenueHourly; the two requests differ only in their
            // path.
            return response.body<StatisticMapStringRevenueData>()
    }

    public data class GetRevenueHourlyParameter(
        public var organizationalUnit: String? = null,
        public var period: PeriodEnum? = null,
    )

    /**
     *
     * Get the revenue data per hour.
     *
     */
    public suspend fun getRevenueHourly(parameterConfiguration: GetRevenueHourlyParameter.() -> Unit = {}) : StatisticMapStringRevenueData {
        val parameter = GetRevenueHourlyParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/revenueDataHourly")
                    parameter("organizationalUnit", parameter.organizationalUnit)
                    parameter("period", parameter.period)
            }
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            return response.body<StatisticMapStringRevenueData>()
    }

    /**
     * Filters by a create-time range rather than a period; either bound may stay null, in which
     * case that query parameter is omitted.
     */
    public data class GetSectorRevenueByMonthParameter(
        public var sector: String? = null,
        public var organizationalUnit: String? = null,
        public var minCreateTime: OffsetDateTime? = null,
        public var maxCreateTime: OffsetDateTime? = null,
    )

    /**
     *
     * Returns the revenue of the sectors by month.
     *
     */
    public suspend fun getSectorRevenueByMonth(parameterConfiguration: GetSectorRevenueByMonthParameter.() -> Unit = {}) : StatisticListSectorData {
        val parameter = GetSectorRevenueByMonthParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/sectorRevenueByMonth")
                    parameter("sector", parameter.sector)
                    parameter("organizationalUnit", parameter.organizationalUnit)
                    // OffsetDateTime.toString includes the zone offset, so both bounds are sent
                    // with their offset attached.
                    parameter("minCreateTime", parameter.minCreateTime)
                    parameter("maxCreateTime", parameter.maxCreateTime)
            }
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            return response.body<StatisticListSectorData>()
    }

    public data class GetTopSellerParameter(
        public var organizationalUnit: String? = null,
        public var period: PeriodEnum? = null,
        public var limit: Int? = null,
    )

    /**
     *
     * Get top seller for specified period
     *
     */
    public suspend fun getTopSeller(parameterConfiguration: GetTopSellerParameter.() -> Unit = {}) : StatisticListTopSeller {
        val parameter = GetTopSellerParameter().apply(parameterConfiguration)

            val response = httpClient.get {
                url("$baseUrl/accounts/$koronaAccountId/statistics/topSeller")
                    parameter("organizationalUnit", parameter.organizationalUnit)
                    parameter("period", parameter.period)
                    // No range check happens here; a zero or negative limit is sent unchanged and
                    // left to the server.
                    parameter("limit", parameter.limit)
            }
            // Same failure rule as the other endpoints: any non-200 status becomes
            // ApiClientException carrying the status and raw body.
            if(response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

            return response.body<StatisticListTopSeller>()
    }
}
