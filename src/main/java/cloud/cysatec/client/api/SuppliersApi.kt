package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Supplier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

/**
 * Every request is built from baseUrl plus /accounts/{koronaAccountId}, so one instance only ever
 * addresses a single account.
 */
class SuppliersApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Retrieve suppliers
     * Retrieve Supplier objects
     * @return A page of Suppliers, or null if the response status is not OK
     */
    suspend fun getSuppliers(
        parameterConfiguration: GetSuppliersParameter.() -> Unit = { }
    ): ResultList<Supplier>?{
        // All fields start as null, so the lambda only needs to assign the filters it wants.
        val parameters = GetSuppliersParameter()
        parameterConfiguration(parameters)
        val url = "$baseUrl/accounts/$koronaAccountId/suppliers"
        val response =
            httpClient.prepareGet {
                url(url)
                // Ktor's parameter() skips null values, so only the fields set in the
                // configuration lambda reach the query string; with the default lambda the request
                // carries no query parameters.
                parameter("page", parameters.page)
                parameter("size", parameters.size)
                parameter("sort", parameters.sort)
                parameter("revision", parameters.revision)
                parameter("includeDeleted", parameters.includeDeleted)
                parameter("number", parameters.number)
            }.execute()

        // Any status other than 200, including other 2xx codes, yields null here without reading
        // the body, whereas the other calls in this class throw.
        if (response.status != HttpStatusCode.OK) return null
        return response.body()

    }

    /**
     * Creates new suppliers.
     * Creates new Supplier objects within the account.
     * @param requestBody Supplier objects to be added
     * @return Array of AddOrUpdateResult objects.
     */
    suspend fun addSuppliers(
        requestBody: List<Supplier>,
        parameterConfiguration: AddSuppliersParameter.() -> Unit = { }
    ): List<AddOrUpdateResult> {
        val parameters = AddSuppliersParameter()
        parameterConfiguration(parameters)
        val url = "$baseUrl/accounts/$koronaAccountId/suppliers"
        val response =
            httpClient.prepareRequest {
                method = HttpMethod.Post
                url(url)
                parameter("upsert", parameters.upsert)
                // The enum goes out through toString(), i.e. its constant name, for example
                // writeMode=ADD_OR_UPDATE.
                parameter("writeMode", parameters.writeMode)
                setBody(requestBody)
            }.execute()

        // Only 200 counts as success; the response text is read into the exception so the server's
        // error detail is kept with the status.
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return response.body()
    }

    /**
     * Updates suppliers.
     * Updates Supplier objects.
     * @param requestBody A list of Supplier objects to be updated
     * @return Array of AddOrUpdateResult objects.
     */
    suspend fun updateSuppliers(
        requestBody: List<Supplier>,
    ): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/suppliers"
        val response =
            httpClient.prepareRequest {
                method = HttpMethod.Patch
                url(url)
                setBody(requestBody)
            }.execute()

        // Same rule as for adding: a non-200 status throws with the response text attached.
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return response.body()
    }

    /**
     * Deletes suppliers.
     * Deletes Supplier objects from the account.
     * @param requestBody A list of Supplier objects to be deleted
     * @return Array of AddOrUpdateResult objects.
     */
    suspend fun deleteSuppliers(
        requestBody: List<Supplier>,
    ): List<AddOrUpdateResult> {
        val url = "$baseUrl/accounts/$koronaAccountId/suppliers"
        val response =
            httpClient.prepareRequest {
                method = HttpMethod.Delete
                url(url)
                setBody(requestBody)
            }.execute()

        // Deletion reports per-object outcomes as AddOrUpdateResult, the same shape as add and
        // update.
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return response.body()
    }

    /**
     * Retrieve supplier
     * Retrieve a single Supplier object
     * @param supplierId The supplier id
     * @return The Supplier
     */
    suspend fun getSupplier(
        supplierId: String
    ): Supplier {
        val url = "$baseUrl/accounts/$koronaAccountId/suppliers/$supplierId"
        val response =
            httpClient.prepareRequest {
                url(url)
                method = HttpMethod.Get
            }.execute()

        // A single lookup throws on any non-200 status, including a missing supplier, rather than
        // returning null.
        if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())

        return response.body()
    }

    data class GetSuppliersParameter(
        /* The page number */
        var page:Int? = null,
        /* The page size */
        var size:Int? = null,
        /* The sort field and order */
        var sort:String? = null,
        /* The minimum revision number */
        var revision:Long? = null,
        /* Determines whether to include deleted objects */
        var includeDeleted:Boolean? = null,
        /* The supplier number to filter on. */
        var number:String? = null,
    )

    data class AddSuppliersParameter(
        /* Indicates whether existing objects can be updated */
        @Deprecated("")
        var upsert:Boolean? = null,
        /* Determines how to handle conflicting objects */
        var writeMode:WriteModeEnum? = null,
    )

    enum class WriteModeEnum() {
          DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE,
    }

}
