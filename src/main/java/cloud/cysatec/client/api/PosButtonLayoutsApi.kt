/*
 * Wraps the HTTP endpoints for POS button layouts under one account. Each suspend method builds
 * its URL from baseUrl and koronaAccountId and sends one request through the shared HttpClient. It
 * then turns the status into either a decoded body, a null or an ApiClientException. The list and
 * add calls take an optional lambda that fills a fresh parameter holder, and only its non-null
 * fields become query parameters. Calls share nothing but the constructor values, so they can run
 * in any order.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

@kotlin.Suppress(
    "RedundantVisibilityModifier",
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UnusedImport"
)
/**
 * baseUrl is prefixed verbatim with no slash handling, and koronaAccountId is interpolated into
 * the path as is. Request bodies and decoded responses depend on the serialization set up on the
 * supplied HttpClient.
 */
public class PosButtonLayoutsApi(private val httpClient: HttpClient, private val koronaAccountId:
        String, private val baseUrl: String) : CloudApi {

    public suspend fun getPosButtonLayouts(parameterConfiguration:
            GetPosButtonLayoutsParameter. () -> kotlin.Unit = {}):
            cloud.cysatec.model.ResultList<cloud.cysatec.model.PosButtonLayout>? {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts"
        // apply runs the caller's lambda on a new instance whose fields all start as null. For
        // example, { page = 2; size = 50 } sends only page=2 and size=50, and the other four are
        // omitted.
        val parameter = GetPosButtonLayoutsParameter().apply(parameterConfiguration)

        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Get

            val localVariablePage = parameter.page
            if (localVariablePage != null) {
            	parameter("page", localVariablePage)
            }

            val localVariableSize = parameter.size
            if (localVariableSize != null) {
            	parameter("size", localVariableSize)
            }

            val localVariableSort = parameter.sort
            if (localVariableSort != null) {
            	parameter("sort", localVariableSort)
            }

            val localVariableRevision = parameter.revision
            if (localVariableRevision != null) {
            	parameter("revision", localVariableRevision)
            }

            val localVariableIncludeDeleted = parameter.includeDeleted
            if (localVariableIncludeDeleted != null) {
            	parameter("includeDeleted", localVariableIncludeDeleted)
            }

            val localVariableNumber = parameter.number
            if (localVariableNumber != null) {
            	parameter("number", localVariableNumber)
            }
        }

        // Only status 200 is decoded. Any other status returns null instead of throwing, and that
        // includes other 2xx codes such as 204, so callers must treat null as a failed or empty
        // fetch.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> null
        }
    }
    public suspend fun addPosButtonLayouts(requestBody: kotlin.collections.List<cloud.cysatec.model.PosButtonLayout>,
            parameterConfiguration: AddPosButtonLayoutsParameter. () -> kotlin.Unit = {}):
            kotlin.collections.List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts"
        val parameter = AddPosButtonLayoutsParameter().apply(parameterConfiguration)

        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Post

            // Each of these two is added only when set, so if a caller sets both, both appear on
            // the query.
            val localVariableUpsert = parameter.upsert
            if (localVariableUpsert != null) {
            	parameter("upsert", localVariableUpsert)
            }

            val localVariableWriteMode = parameter.writeMode
            if (localVariableWriteMode != null) {
            	// parameter() sends the enum's toString, which is the entry name, such as
            	// ADD_OR_UPDATE.
            	parameter("writeMode", localVariableWriteMode)
            }

            setBody(requestBody)
        }

        // Here a non-200 status throws instead of returning null. The response text is read into
        // the exception so the server's error body is kept.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    /**
     * Sends the whole list as one PATCH to the collection URL, with no query parameters. The
     * per-item outcomes come back as AddOrUpdateResult entries.
     */
    public suspend fun updatePosButtonLayouts(requestBody: kotlin.collections.List<cloud.cysatec.model.PosButtonLayout>):
            kotlin.collections.List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts"


        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Patch

            setBody(requestBody)
        }

        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    /**
     * The layouts travel in the body of the DELETE request rather than in the URL. The result is
     * decoded only on 200, and any other status throws.
     */
    public suspend fun deletePosButtonLayouts(requestBody: kotlin.collections.List<cloud.cysatec.model.PosButtonLayout>):
            kotlin.collections.List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts"


        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Delete

            setBody(requestBody)
        }

        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    public suspend fun getPosButtonLayout(posButtonLayoutId: kotlin.String): cloud.cysatec.model.PosButtonLayout {
        // posButtonLayoutId is inserted into the path without percent-encoding, so it should
        // contain no slashes or query characters.
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts/$posButtonLayoutId"


        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Get
        }

        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
    }
    public suspend fun updatePosButtonLayout(posButtonLayoutId: kotlin.String,
            requestBody: cloud.cysatec.model.PosButtonLayout): kotlin.Unit {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts/$posButtonLayoutId"

        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Patch

            setBody(requestBody)
        }
        // isSuccess accepts any 2xx status, such as 204 with no body. No body is decoded, unlike
        // the single GET, which demands exactly 200.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return Unit
    }
    public suspend fun deletePosButtonLayout(posButtonLayoutId: kotlin.String): kotlin.Unit {
        val urlString = baseUrl + "/accounts/$koronaAccountId/posButtonLayouts/$posButtonLayoutId"

        val response = httpClient.request(urlString) {
            this.method = HttpMethod.Delete

        }
        // As in updatePosButtonLayout, any 2xx counts as success and any other status throws with
        // the response text.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return Unit
    }

    @kotlin.Suppress(
        "ArrayInDataClass",
        "EnumEntryName",
        "RemoveRedundantQualifierName",
        "UnusedImport"
    )
    /**
     * A null field is left off the query entirely rather than sent empty. The fields are var so
     * the configuration lambda can assign them.
     */
    public data class GetPosButtonLayoutsParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var revision: kotlin.Long? = null,
        var includeDeleted: kotlin.Boolean? = null,
        var number: kotlin.String? = null
    )
    @kotlin.Suppress(
        "ArrayInDataClass",
        "EnumEntryName",
        "RemoveRedundantQualifierName",
        "UnusedImport"
    )
    /**
     * Passed as the writeMode query value by entry name. The mode only reaches the request when it
     * is set through AddPosButtonLayoutsParameter.
     */
    public enum class WriteModeEnum {
    	DEFAULT,
    	ADD_OR_UPDATE,
    	ADD_OR_REPLACE
    }
    @kotlin.Suppress(
        "ArrayInDataClass",
        "EnumEntryName",
        "RemoveRedundantQualifierName",
        "UnusedImport"
    )
    /**
     * Both fields default to null and are then omitted from the query. Setting upsert still sends
     * it despite the deprecation marker.
     */
    public data class AddPosButtonLayoutsParameter (
        @Deprecated(message = "")
        var upsert: kotlin.Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )
}
