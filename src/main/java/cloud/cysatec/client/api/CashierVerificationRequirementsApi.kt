/*
 * Wraps an account's cashier verification requirements REST collection in suspend calls over a
 * Ktor HttpClient. Each method builds its URL from baseUrl, the stored account id and the resource
 * path, sends one request and decodes the body only on status 200. The list call returns null for
 * any other status, while the add, update, delete and single-item calls throw ApiClientException
 * with the status and body text. Optional query settings come in as lambdas that fill a fresh
 * parameter object on every call, so calls share only the three constructor values.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.CashierVerificationRequirement
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

@Suppress("ConvertSecondaryConstructorToPrimary", "RedundantVisibilityModifier", "MayBeConstant",
    "RedundantUnitReturnType", "RemoveRedundantQualifierName", "USELESS_CAST", "UNUSED_ANONYMOUS_PARAMETER",
    "CanBeVal", "UnusedImport", "RedundantSetter", "RedundantGetter", "LocalVariableName",
    "PropertyName", "unused"
)
public class CashierVerificationRequirementsApi : CloudApi {
    /**
     * Sent as the writeMode query value; Ktor turns it into text with toString, so the enum name
     * such as ADD_OR_UPDATE goes on the wire.
     */
    public enum class WriteModeEnum{
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE,
    }

    /**
     * The caller's lambda fills this object; upsert and writeMode are set independently, so both
     * can be sent together.
     */
    public data class AddCashierVerificationRequirementsParameter(
        @Deprecated(message = "")
        public var upsert: kotlin.Boolean? = null,
        public var writeMode: WriteModeEnum? = null,
    )

    /**
     * Every field left null is dropped from the query string, which leaves the server's defaults
     * in force.
     */
    public data class GetCashierVerificationRequirementsParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var revision: kotlin.Long? = null,
        public var includeDeleted: kotlin.Boolean? = null,
        public var number: kotlin.String? = null,
    )

    /**
     * These three values are fixed at construction and read by every request method.
     */
    private val httpClient: HttpClient
    private val koronaAccountId: String
    private val baseUrl: String
    public constructor(httpClient: HttpClient, koronaAccountId: String, baseUrl: String) {
        this.httpClient = httpClient
        this.koronaAccountId = koronaAccountId
        this.baseUrl = baseUrl
    }

    /**
     * List cashier verification requirements
     *
     * @return [ResultList<CashierVerificationRequirement>], or null if the API does not answer with 200
     */
    public suspend fun getCashierVerificationRequirements(parameterConfiguration: GetCashierVerificationRequirementsParameter.() -> Unit = {}
    ): ResultList<CashierVerificationRequirement>? {
        // apply runs the caller's lambda on a new instance, so a lambda of { page = 2; size = 50 }
        // gives ?page=2&size=50 and settings never carry over between calls.
        val _parameters = GetCashierVerificationRequirementsParameter().apply {
            this.parameterConfiguration()
        }
        // The account id is joined into the path as given, with no escaping.
        val url = baseUrl + "/accounts/" + koronaAccountId + "/cashierVerificationRequirements"
        val response = httpClient.request {
            method = HttpMethod.Get
            url(url)
            // Ktor's parameter call skips null values, so only the fields the lambda set appear in
            // the URL.
            this@request.parameter("page", _parameters.page)
            this@request.parameter("size", _parameters.size)
            this@request.parameter("sort", _parameters.sort)
            this@request.parameter("revision", _parameters.revision)
            this@request.parameter("includeDeleted", _parameters.includeDeleted)
            this@request.parameter("number", _parameters.number)
        }
        // Any status other than 200, including other 2xx codes, gives null instead of an
        // exception, so callers cannot tell a failure's cause from this result.
        return when (response.status) {
            HttpStatusCode.OK ->
                response.body<ResultList<CashierVerificationRequirement>?>()

            else -> null
        }
    }

    /**
     * Add cashier verification requirements
     *
     * @return [List<AddOrUpdateResult>]
     */
    public suspend fun addCashierVerificationRequirements(requestBody: List<CashierVerificationRequirement>,
            parameterConfiguration: AddCashierVerificationRequirementsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val _parameters = AddCashierVerificationRequirementsParameter().apply {
            this.parameterConfiguration()
        }
        val url = baseUrl + "/accounts/" + koronaAccountId + "/cashierVerificationRequirements"
        val response = httpClient.request {
            method = HttpMethod.Post
            url(url)
            this@request.parameter("upsert", _parameters.upsert)
            // The deprecated upsert flag and the newer writeMode are both forwarded whenever they
            // are set.
            this@request.parameter("writeMode", _parameters.writeMode)
            // The list is passed to setBody as is; its wire format depends on how the injected
            // HttpClient is configured.
            setBody(requestBody)
        }
        return when (response.status) {
            // Only 200 counts as success; any other status, even 201 or 204, raises
            // ApiClientException with the response text.
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Update cashier verification requirements
     *
     * @return [List<AddOrUpdateResult>]
     */
    public suspend fun updateCashierVerificationRequirements(requestBody: List<CashierVerificationRequirement>):
            List<AddOrUpdateResult> {
        val url = baseUrl + "/accounts/" + koronaAccountId + "/cashierVerificationRequirements"
        val response = httpClient.request {
            // PATCH goes to the same collection path as the list and add calls and takes no query
            // parameters.
            method = HttpMethod.Patch
            url(url)
            setBody(requestBody)
        }
        return when (response.status) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Delete cashier verification requirements
     *
     * @return [List<AddOrUpdateResult>]
     */
    public suspend fun deleteCashierVerificationRequirements(requestBody: List<CashierVerificationRequirement>):
            List<AddOrUpdateResult> {
        val url = baseUrl + "/accounts/" + koronaAccountId + "/cashierVerificationRequirements"
        val response = httpClient.request {
            // DELETE carries the items to remove in the request body, not in the path.
            method = HttpMethod.Delete
            url(url)
            setBody(requestBody)
        }
        return when (response.status) {
            HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }

    /**
     * Retrieve a cashier verification requirement by ID
     *
     * @return [CashierVerificationRequirement]
     */
    public suspend fun getCashierVerificationRequirement(cashierVerificationRequirementId: String):
            CashierVerificationRequirement {
        // The id is appended to the path unescaped, so an id containing a slash would change the
        // path.
        val url = baseUrl + "/accounts/" + koronaAccountId + "/cashierVerificationRequirements/" + cashierVerificationRequirementId
        val response = httpClient.request {
            method = HttpMethod.Get
            url(url)
        }
        // Unlike the list call, a missing item or any other non-200 status throws rather than
        // returning null.
        return when (response.status) {
            HttpStatusCode.OK -> response.body<CashierVerificationRequirement>()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
}
