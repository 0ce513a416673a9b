package cloud.cysatec.client.api

import cloud.cysatec.model.EndOfDayStatement
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {
    suspend fun getPointOfSaleEndOfDayStatements(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleEndOfDayStatementsParameter.() -> Unit = {},
    ): ResultList<EndOfDayStatement>? {
        val parameter: GetPointOfSaleEndOfDayStatementsParameter = GetPointOfSaleEndOfDayStatementsParameter()
        // The caller's block fills a fresh parameter object, so no settings carry over between
        // calls.
        parameterConfiguration(parameter)
        val url: String = 
            "${this.baseUrl}/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/endOfDayStatements"
        
        val statement: HttpStatement = this.httpClient.prepareRequest {
            this.url(url)
            // Ktor adds a query parameter only when its value is non-null, so unset fields are
            // left out of the URL.
            parameter("couplingId", parameter.couplingId)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            parameter("minFinishTime", parameter.minFinishTime)
            parameter("maxFinishTime", parameter.maxFinishTime)
            parameter("zCount", parameter.zCount)
            parameter("revision", parameter.revision)
            method = HttpMethod.Get
        }
        
        val response: HttpResponse = statement.execute()
        // Any status other than 200, including other 2xx codes, yields null, so callers cannot
        // tell a failure from a missing result.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        
        // If the full generic type cannot be built, the body is decoded using only the raw
        // ResultList class.
        val returnType: TypeInfo = TypeInfo(ResultList::class, try {
            typeOf<ResultList<EndOfDayStatement>?>()
        } catch (e: Throwable) {
            null
        })
        
        @Suppress("UNCHECKED_CAST")
        return response.call.bodyNullable(returnType) as ResultList<EndOfDayStatement>?
    }
}
