/*
 * Wraps a Ktor HttpClient to read and write points of sale, and their end-of-day statements,
 * receipts, balances and max numbers, under baseUrl/accounts/{koronaAccountId}/pointsOfSale. Each
 * call creates a mutable parameter holder, lets the caller's lambda fill it, sends the fields that
 * were set as query parameters, and checks the response status before decoding the body. Calls
 * that return a ResultList give back null for any status other than 200. Single-object reads and
 * all writes throw ApiClientException, which carries the status and the response text. The
 * instance keeps only the client, the account id and the base URL, so no call depends on another
 * having run first.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.EndOfDayStatement
import cloud.cysatec.model.Pos
import cloud.cysatec.model.PosBalance
import cloud.cysatec.model.PosMaxNumbers
import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import java.time.OffsetDateTime
import kotlin.reflect.typeOf

/**
 * The three constructor values stay fixed for the instance, and every request URL starts with
 * baseUrl followed by /accounts/ and koronaAccountId, so a baseUrl ending in a slash produces a
 * double slash in each path.
 */
class PointsOfSaleApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String,
) : CloudApi {

    /**
     * Fetches one page of end-of-day statements for a point of sale; any status other than exactly
     * 200 returns null, so the caller cannot tell a 204 from a 404.
     */
    suspend fun getPointOfSaleEndOfDayStatements(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleEndOfDayStatementsParameter.() -> Unit = {},
    ): ResultList<EndOfDayStatement>? {
        val parameter: GetPointOfSaleEndOfDayStatementsParameter = GetPointOfSaleEndOfDayStatementsParameter()
        // Runs the caller's configuration on the fresh holder; with the default empty lambda every
        // field stays null and no query parameter is sent.
        parameterConfiguration(parameter)
        val url: String = 
            "${this.baseUrl}/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/endOfDayStatements"
        
        val statement: HttpStatement = this.httpClient.prepareRequest {
            this.url(url)
            // Ktor's parameter() skips null values, so only the fields the caller set appear in
            // the query; setting only page = 2 yields just ?page=2.
            parameter("couplingId", parameter.couplingId)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("sort", parameter.sort)
            // OffsetDateTime values are written with toString(), which gives the ISO-8601 text
            // including the offset.
            parameter("minFinishTime", parameter.minFinishTime)
            parameter("maxFinishTime", parameter.maxFinishTime)
            parameter("zCount", parameter.zCount)
            parameter("revision", parameter.revision)
            method = HttpMethod.Get
        }
        
        // execute() without a block buffers the whole response, so the body can still be read
        // after this call returns.
        val response: HttpResponse = statement.execute()
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        
        // Pairs the ResultList class with the full reified type so the deserializer sees the
        // EndOfDayStatement element type; if typeOf throws, the Kotlin type falls back to null and
        // only the raw class remains.
        val returnType: TypeInfo = TypeInfo(ResultList::class, try {
            typeOf<ResultList<EndOfDayStatement>?>()
        } catch (e: Throwable) {
            null
        })
        
        // bodyNullable lets the decoded body be null, and the cast is unchecked because that call
        // returns an untyped value.
        @Suppress("UNCHECKED_CAST")
        return response.call.bodyNullable(returnType) as ResultList<EndOfDayStatement>?
    }

    /**
     * Posts a list of end-of-day statements for a point of sale and returns the decoded
     * AddOrUpdateResult list; any status other than 200 throws ApiClientException.
     */
    suspend fun addPointOfSaleEndOfDayStatements (
        pointOfSaleId: String, requestBody: List<EndOfDayStatement>?, parameterConfiguration: AddPointOfSaleEndOfDayStatementsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameter = AddPointOfSaleEndOfDayStatementsParameter()
        parameter.parameterConfiguration()

        // The request is built by hand rather than through a client extension; HttpStatement then
        // runs this builder on httpClient.
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("$baseUrl/accounts/${koronaAccountId}/pointsOfSale/${pointOfSaleId}/endOfDayStatements")
        builder.parameter("couplingId", parameter.couplingId)
        // How the list is encoded depends on how httpClient is configured.
        builder.setBody(requestBody)

        val httpStatement = HttpStatement(
            builder = builder,
            client = httpClient
        )

        val httpResponse = httpStatement.execute()

        if (httpResponse.status != HttpStatusCode.OK) {
            // bodyAsText reads the error body, so the exception keeps the server's message along
            // with the status code.
            throw ApiClientException("Api returned ${httpResponse.status.value}", httpResponse.status, httpResponse.bodyAsText())
        }

        return httpResponse.body<List<AddOrUpdateResult>>()
    }

    /**
     * Receipts of point of sale
     * @param pointOfSaleId  (path)
     * @param parameterConfiguration sets the optional query parameters
     * @return the receipts, or null unless the response status is 200 OK
     */
    suspend fun getPointOfSaleReceipts(
        pointOfSaleId: String,
        parameterConfiguration: (GetPointOfSaleReceiptsParameter) -> Unit = {}
    ): ResultList<Receipt>? {

        // apply expects a receiver lambda, and a plain (GetPointOfSaleReceiptsParameter) -> Unit
        // is accepted in its place, so callers of this method write it.page = 0 rather than page =
        // 0.
        val param =  GetPointOfSaleReceiptsParameter().apply(parameterConfiguration)

        val path = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts"

        val builder = HttpRequestBuilder().apply {
            url(path)
            // Each let adds a parameter only when its value is set, which gives the same result as
            // passing null to parameter() in the other methods.
            param.couplingId?.let { parameter("couplingId", it) }
            param.page?.let { parameter("page", it) }
            param.size?.let { parameter("size", it) }
            param.sort?.let { parameter("sort", it) }
            param.revision?.let { parameter("revision", it) }
            param.zCount?.let { parameter("zCount", it) }
            // The create-time bounds and the booking-time bounds are separate pairs, and any of
            // the four may be sent alone.
            param.minCreateTime?.let { parameter("minCreateTime", it) }
            param.maxCreateTime?.let { parameter("maxCreateTime", it) }
            param.number?.let { parameter("number", it) }
            param.minBookingTime?.let { parameter("minBookingTime", it) }
            param.maxBookingTime?.let { parameter("maxBookingTime", it) }
            param.voidedItems?.let { parameter("voidedItems", it) }
            param.orderNumber?.let { parameter("orderNumber", it) }
            method = HttpMethod.Get
        }
        // execute() without a block buffers the response, so body() below can still read it.
        val response = HttpStatement(builder, httpClient).execute()
        // Only an exact 200 yields a body; any other status returns null without reading the
        // response.
        if (response.status != HttpStatusCode.OK) return null
        return response.body<ResultList<Receipt>?>()
    }

    /**
     * Adds one or more receipts to a point of sale.
     *
     * @param pointOfSaleId
     * @param requestBody the receipts to add
     * @param parameterConfiguration configures the optional query parameters
     * @return [kotlin.collections.List<AddOrUpdateResult>]
     * @throws ApiClientException if the api did not answer with 200 OK
     */
    suspend fun addPointOfSaleReceipts(pointOfSaleId: kotlin.String, requestBody: kotlin.collections.List<Receipt>?, parameterConfiguration: (AddPointOfSaleReceiptsParameter.() -> Unit) = {}): kotlin.collections.List<AddOrUpdateResult> {

        val parameters = AddPointOfSaleReceiptsParameter().apply(parameterConfiguration)
        // create the url
        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts"

        // send the request
        val response = httpClient.request(url) {
            method = HttpMethod.Post

            // couplingId and disableReceiptNumberPrefix are left out of the query when they are
            // null.
            parameter("couplingId", parameters.couplingId)
            parameter("disableReceiptNumberPrefix", parameters.disableReceiptNumberPrefix)
            setBody(requestBody)
        }
        // A non-200 status throws instead of returning null, matching the other write calls.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        // body() takes its target type, List<AddOrUpdateResult>, from the declared return type.
        return response.body()
    }

    /**
     * Returns a list of points of sale.
     *
     * @param parameterConfiguration configures the optional query parameters
     * @return [ResultList], or null if the api did not answer with 200 OK
     */
    suspend fun getPointsOfSale(parameterConfiguration: (GetPointsOfSaleParameter.() -> Unit) = {}): ResultList<Pos>? {

        val parameters = GetPointsOfSaleParameter().apply(parameterConfiguration)
        // create the url
        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale"

        // send the request
        val response = httpClient.request(url) {
            method = HttpMethod.Get

            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            // includeDeleted, external and coupled are nullable Booleans: null leaves the filter
            // out, while false sends it explicitly as false.
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
            parameter("external", parameters.external)
            parameter("coupled", parameters.coupled)
            parameter("organizationalUnit", parameters.organizationalUnit)
        }
        // Any status other than exactly 200 returns null here rather than throwing.
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    //-----------------------------------------------------------------------------
    //region ---------Add Point of Sale

    /**
     * Add or update points of sale
     *
     * @param requestBody Points of sale to add or update
     * @param parameterConfiguration Sets the upsert and writeMode query parameters
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun addPointsOfSale(requestBody: kotlin.collections.List<Pos>, parameterConfiguration: AddPointsOfSaleParameter.()->Unit = {}) : kotlin.collections.List<AddOrUpdateResult> {

        val params = AddPointsOfSaleParameter()
        parameterConfiguration(params)

        val localVariableResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/pointsOfSale") {
            // upsert is deprecated but is still sent when set, so it and writeMode may reach the
            // server in the same request.
            parameter("upsert", params.upsert)
            // The enum goes through toString(), which sends its constant name, such as
            // ADD_OR_UPDATE.
            parameter("writeMode", params.writeMode)
            setBody(requestBody)
        }
        if (localVariableResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
        } else {
            return localVariableResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    //endregion ---------

    //-----------------------------------------------------------------------------
    //region ---------Update Point of Sale



    /**
     * Update existing points of sale.
     * @param requestBody Points of sale to update
     * @throws ApiClientException if the API does not answer with 200 OK
     */
    suspend fun updatePointsOfSale(requestBody: kotlin.collections.List<Pos>) : kotlin.collections.List<AddOrUpdateResult> {
        // Sends the whole list in one PATCH with no query parameters; only a 200 counts as
        // success.
        val localVariableResponse = httpClient.patch("$baseUrl/accounts/$koronaAccountId/pointsOfSale") {
            setBody(requestBody)
        }
        if (localVariableResponse.status != HttpStatusCode.OK){
            throw ApiClientException("Api returned ${localVariableResponse.status.value}", localVariableResponse.status, localVariableResponse.bodyAsText())
        } else {
            return localVariableResponse.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    //endregion ---------

    companion object {

        /**
         * Group 1 captures the account id segment and group 2 captures whatever follows
         * pointsOfSale; for /accounts/abc123/pointsOfSale/7/receipts they are abc123 and
         * /7/receipts. The pattern has no anchors, so find() also matches inside a full URL.
         */
        private val apiRegex = "/accounts/([a-z-_0-9]+)/pointsOfSale(.*)".toRegex()
    }

    /**
     * Request a point of sale
     */
    suspend fun getPointOfSale(pointOfSaleId: String, parameterConfiguration: GetPointOfSaleParameter.() -> Unit = {}): Pos {
        val param = GetPointOfSaleParameter()
        // invoke applies the receiver lambda to param; this is the same as calling
        // parameterConfiguration(param).
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId"
        val response = httpClient.get(url) {
            parameter("couplingId", param.couplingId)
        }

        // A non-200 status throws instead of returning null, because this call returns a non-null
        // Pos.
        if (response.status != HttpStatusCode.OK)
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        return response.body()
    }

    /**
     * Update a point of sale
     */
    suspend fun updatePointOfSale(pointOfSaleId: String, requestBody: Pos, parameterConfiguration: UpdatePointOfSaleParameter.() -> Unit = {}) {
        val param = UpdatePointOfSaleParameter()
        parameterConfiguration.invoke(param)

        val url = "$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId"
        val response = httpClient.patch(url) {
            parameter("couplingId", param.couplingId)
            // couplingId and decouple are independent query parameters, and both are sent when
            // both are set.
            parameter("decouple", param.decouple)
            setBody(requestBody)
        }
        // Unlike the other calls, any 2xx status counts as success, so a 204 with no body is
        // accepted; nothing is decoded because the function returns Unit.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Reads one page of balances for a point of sale, returning null on any status other than 200.
     */
    suspend fun getPointOfSaleBalances(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleBalancesParameter.() -> Unit = {}
    ): ResultList<PosBalance>? {
        val param = GetPointOfSaleBalancesParameter().apply(parameterConfiguration)
        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/pointsOfSale/" + pointOfSaleId + "/balances") {
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            // zCount and cashier narrow the listed balances; when null they are left out of the
            // query.
            parameter("zCount", param.zCount)
            parameter("cashier", param.cashier)
        }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    /**
     * Reads the max numbers for a point of sale, throwing ApiClientException with the response
     * text on any status other than 200.
     */
    suspend fun getPointOfSaleMaxNumbers(
        pointOfSaleId: String,
        parameterConfiguration: GetPointOfSaleMaxNumbersParameter.() -> Unit = {},
    ): PosMaxNumbers {
        val param = GetPointOfSaleMaxNumbersParameter().apply(parameterConfiguration)
        val response = httpClient.get(baseUrl + "/accounts/" + koronaAccountId + "/pointsOfSale/" + pointOfSaleId + "/maxNumbers") {
            parameter("couplingId", param.couplingId)
        }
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
     * Fetches one receipt by id under the point of sale, forwarding couplingId and voidedItems as
     * query values; a non-200 status throws.
     */
    public suspend fun getPointOfSaleReceipt(pointOfSaleId: String, receiptId: String, parameterConfiguration: GetPointOfSaleReceiptParameter.() -> Unit = {}): Receipt {
        val parameter = GetPointOfSaleReceiptParameter()
        parameter.parameterConfiguration()

        val response = httpClient.get("$baseUrl/accounts/$koronaAccountId/pointsOfSale/$pointOfSaleId/receipts/$receiptId") {
            parameter("couplingId", parameter.couplingId)
            parameter("voidedItems", parameter.voidedItems)
        }

        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * In this and each holder below, every field is a nullable var that defaults to null, so a
     * fresh instance sends no query parameters and the caller's lambda mutates it in place.
     */
    public data class AddPointOfSaleEndOfDayStatementsParameter(
        public var couplingId: String? = null
    )

    /**
     * Used only by addPointOfSaleReceipts; the disableReceiptNumberPrefix Boolean is sent as the
     * text true or false.
     */
    public data class AddPointOfSaleReceiptsParameter(
        public var couplingId: String? = null,
        public var disableReceiptNumberPrefix: Boolean? = null
    )

    // The write-mode enum and the parameter holder types used by the point-of-sale requests.
    enum class WriteModeEnum { DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE }

    /**
     * Each field name here is sent unchanged as its query key by getPointOfSaleBalances.
     */
    data class GetPointOfSaleBalancesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var zCount: Long? = null,
        var cashier: String? = null
    )

    data class AddPointsOfSaleParameter(@Deprecated("") var upsert: Boolean? = null, var writeMode: WriteModeEnum? = null)

    /**
     * Read by getPointOfSaleEndOfDayStatements, which passes every field to parameter() under the
     * same name.
     */
    data class GetPointOfSaleEndOfDayStatementsParameter(
        var couplingId: String? = null,
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var minFinishTime: java.time.OffsetDateTime? = null,
        var maxFinishTime: java.time.OffsetDateTime? = null,
        var zCount: Long? = null,
        var revision: Long? = null
    )

    data class GetPointOfSaleMaxNumbersParameter(var couplingId: String? = null)

    data class GetPointOfSaleParameter(var couplingId: String? = null)

    data class GetPointOfSaleReceiptParameter(var couplingId: String? = null, var voidedItems: Boolean? = null)

    /**
     * Used only by getPointOfSaleReceipts, which checks each field for null itself before adding
     * it to the query.
     */
    data class GetPointOfSaleReceiptsParameter(
        var couplingId: String? = null,
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var zCount: Long? = null,
        var minCreateTime: OffsetDateTime? = null,
        var maxCreateTime: OffsetDateTime? = null,
        var number: String? = null,
        var minBookingTime: OffsetDateTime? = null,
        var maxBookingTime: OffsetDateTime? = null,
        var voidedItems: Boolean? = null,
        var orderNumber: String? = null
    )

    /**
     * getPointsOfSale reads all nine fields; number and organizationalUnit are sent as plain text.
     */
    data class GetPointsOfSaleParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
        var external: Boolean? = null,
        var coupled: Boolean? = null,
        var organizationalUnit: String? = null
    )

    /**
     * updatePointOfSale reads both fields and sends them alongside the Pos body.
     */
    data class UpdatePointOfSaleParameter(
        var couplingId: String? = null,
        var decouple: Boolean? = null
    )
}
