package cloud.cysatec.client.api

import cloud.cysatec.model.InventoryList
import cloud.cysatec.model.ProductStock
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode

/**
 * Reads inventory lists and product stocks of one organizational unit, always under the account
 * given at construction.
 */
class OrganizationalUnitsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {

    // Inventory Lists
    suspend fun getOrganizationalUnitInventoryLists(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitInventoryListsParameter).() -> Unit = {}
    ): ResultList<InventoryList>? {
        val param = GetOrganizationalUnitInventoryListsParameter()
        // The block runs on a fresh parameter object each call, so settings never carry over
        // between requests.
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/inventoryLists"
        val response = httpClient.get(url) {
            // Ktor's parameter() adds nothing for a null value, so options the block leaves unset
            // are left out of the query string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minCreateTime", param.minCreateTime)
            parameter("maxCreateTime", param.maxCreateTime)
            parameter("minBookingTime", param.minBookingTime)
            parameter("maxBookingTime", param.maxBookingTime)
            parameter("bookingStatus", param.bookingStatus)
        }
        // Any status other than 200, other 2xx codes included, yields null, so callers can't tell
        // a failure from an empty reply.
        return if(response.status != HttpStatusCode.OK) {
            null
        } else {
            response.body<ResultList<InventoryList>?>()
        }
    }

    // Product Stocks
    suspend fun getOrganizationalUnitProductStocks(
        organizationalUnitId: String,
        parameterConfiguration: (GetOrganizationalUnitProductStocksParameter).() -> Unit = {}
    ): ResultList<ProductStock>? {
        val param = GetOrganizationalUnitProductStocksParameter()
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/organizationalUnits/$organizationalUnitId/productStocks"
        val response = httpClient.get(url) {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
        }
        return if(response.status != HttpStatusCode.OK) {
            null
        } else {
            response.body<ResultList<ProductStock>?>()
        }
    }
}
