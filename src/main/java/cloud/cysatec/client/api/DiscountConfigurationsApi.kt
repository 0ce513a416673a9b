/*
 * Wraps a discount-configuration REST resource, and the discount levels under it, as suspend calls
 * on a Ktor HttpClient. Most methods follow the same path. An optional lambda fills a fresh
 * parameter object, and its non-null fields become query parameters. A URL is then built under
 * baseUrl/accounts/koronaAccountId, and the request is sent. The response status is checked before
 * the body is decoded. Paged GETs return null on an unexpected status; every other call throws
 * ApiClientException. The only state shared between calls is the three constructor values.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * Every URL is plain concatenation of baseUrl, "/accounts/", koronaAccountId and a path, so
 * baseUrl "b" and account "42" give "b/accounts/42/discountConfigurations". A trailing slash on
 * baseUrl would produce a double slash. Ids are inserted into the path exactly as passed.
 */
class DiscountConfigurationsApi(
    private val httpClient: io.ktor.client.HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * Get all discount levels of a discount configuration
     *
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun getDiscountConfigurationDiscountLevels(
        discountConfigurationId: String,
        parameterConfiguration: GetDiscountConfigurationDiscountLevelsParameter.() -> Unit = {}
    ): cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountLevel>? {
        // A new parameter object is created per call, so settings never carry over from one
        // request to the next.
        val param = GetDiscountConfigurationDiscountLevelsParameter()
        // Runs the caller's lambda with the object as receiver, for example { page = 2; size = 50
        // }. This must happen before the request block below reads the fields. The default empty
        // lambda leaves every field null.
        parameterConfiguration.invoke(param)
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels"
        val response = httpClient
            .get(urlString) {
                // Ktor's parameter() appends nothing when the value is null, so only fields the
                // caller set reach the URL. With page = 2 and size = 50 the query becomes
                // ?page=2&size=50.
                parameter("page", param.page)
                parameter("size", param.size)
                parameter("sort", param.sort)
                parameter("revision", param.revision)
                parameter("includeDeleted", param.includeDeleted)
            }
        // Any status other than exactly 200, including other 2xx codes, yields null instead of an
        // exception. A null result therefore cannot tell the caller which status was returned.
        if (response.status != HttpStatusCode.OK) return null
        return response.body<cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountLevel>?>()
    }

    /**
     * Fields are var so the configuration lambda can assign them. Null means "do not send this
     * query parameter".
     */
    data class GetDiscountConfigurationDiscountLevelsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null
    )

    /**
     * Add discount levels to a discount configuration
     *
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun addDiscountConfigurationDiscountLevels(
        discountConfigurationId: String,
        requestBody: List<cloud.cysatec.model.DiscountLevel>,
        parameterConfiguration: AddDiscountConfigurationDiscountLevelsParameter.() -> Unit = {}
    ): List<cloud.cysatec.model.AddOrUpdateResult> {
        val param = AddDiscountConfigurationDiscountLevelsParameter()
        // Applied before the request is built, for the same reason as in the getter above.
        parameterConfiguration.invoke(param)
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels"
        val response = httpClient
            .post(urlString) {
                parameter("upsert", param.upsert)
                // The enum goes through toString(), so the constant's name, such as ADD_OR_UPDATE,
                // is sent as the value.
                parameter("writeMode", param.writeMode)
                // The whole list travels in one request body; how it is serialized depends on the
                // HttpClient's configuration.
                setBody(requestBody)
            }
        // The error body is read as text and attached, so the server's response content reaches
        // the caller together with the status.
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<List<cloud.cysatec.model.AddOrUpdateResult>>()
    }

    data class AddDiscountConfigurationDiscountLevelsParameter(
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Only these three names can be sent as writeMode. Renaming a constant changes the value on
     * the wire.
     */
    enum class WriteModeEnum {
        DEFAULT, ADD_OR_UPDATE, ADD_OR_REPLACE
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun updateDiscountConfigurationDiscountLevels(
        discountConfigurationId: String,
        requestBody: List<cloud.cysatec.model.DiscountLevel>
    ): List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels"
        // Uses the same URL as the bulk add. Only the PATCH method differs, and no query
        // parameters are sent.
        val response = httpClient
            .patch(urlString) {
                setBody(requestBody)
            }
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<List<cloud.cysatec.model.AddOrUpdateResult>>()
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun deleteDiscountConfigurationDiscountLevels(
        discountConfigurationId: String,
        requestBody: List<cloud.cysatec.model.DiscountLevel>
    ): List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels"
        // This bulk DELETE carries the levels in the request body. The single-level delete below
        // identifies its target by id in the path instead.
        val response = httpClient
            .delete(urlString) {
                setBody(requestBody)
            }
        // Requires exactly 200, like the bulk add and update.
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<List<cloud.cysatec.model.AddOrUpdateResult>>()
    }

    /**
     * Get all discount Configurations of an account
     *
     */
    suspend fun getDiscountConfigurations(
        parameterConfiguration: GetDiscountConfigurationsParameter.() -> Unit = {}
    ): cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountConfiguration>? {
        val param = GetDiscountConfigurationsParameter()
        parameterConfiguration.invoke(param)
        // Serves listing (GET), bulk add (POST) and bulk update (PATCH). Only the HTTP method
        // tells them apart.
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountConfigurations"
        val response = httpClient
            .get(urlString) {
                parameter("page", param.page)
                parameter("size", param.size)
                parameter("sort", param.sort)
                parameter("revision", param.revision)
                parameter("includeDeleted", param.includeDeleted)
                // The number filter exists only here and in getDiscountLevels, not in the
                // per-configuration level listing.
                parameter("number", param.number)
            }
        // Same null-on-non-200 behaviour as getDiscountConfigurationDiscountLevels.
        if (response.status != HttpStatusCode.OK) return null
        return response.body<cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountConfiguration>?>()
    }

    data class GetDiscountConfigurationsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * Add discount configurations
     *
     */
    suspend fun addDiscountConfigurationDiscounts(
        requestBody: List<cloud.cysatec.model.DiscountConfiguration>,
        parameterConfiguration: AddDiscountConfigurationDiscountsParameter.() -> Unit = {}
    ): List<cloud.cysatec.model.AddOrUpdateResult> {
        val param = AddDiscountConfigurationDiscountsParameter()
        // Configured before the POST is built, so upsert and writeMode are read afterwards.
        parameterConfiguration.invoke(param)
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountConfigurations"
        val response = httpClient
            .post(urlString) {
                parameter("upsert", param.upsert)
                parameter("writeMode", param.writeMode)
                setBody(requestBody)
            }
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<List<cloud.cysatec.model.AddOrUpdateResult>>()
    }

    /**
     * upsert is marked deprecated here but not in AddDiscountConfigurationDiscountLevelsParameter.
     * Either way it is still sent whenever it is set.
     */
    data class AddDiscountConfigurationDiscountsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Takes no parameter lambda, so the PATCH carries only the body.
     */
    suspend fun updateDiscountConfigurations(requestBody: List<cloud.cysatec.model.DiscountConfiguration>): List<cloud.cysatec.model.AddOrUpdateResult> {
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountConfigurations"
        val response = httpClient
            .patch(urlString) {
                setBody(requestBody)
            }
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<List<cloud.cysatec.model.AddOrUpdateResult>>()
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun getDiscountConfigurationDiscountLevel(
        discountConfigurationId: String,
        discountLevelId: String
    ): cloud.cysatec.model.DiscountLevel {
        // Both ids go into the path. The level is addressed beneath its configuration.
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels/$discountLevelId"
        val response = httpClient
            .get(urlString)
        // Unlike the paged getters, a single-item fetch throws on anything but 200 and never
        // returns null.
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<cloud.cysatec.model.DiscountLevel>()
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun updateDiscountConfigurationDiscountLevel(
        discountConfigurationId: String,
        discountLevelId: String,
        requestBody: cloud.cysatec.model.DiscountLevel
    ) {
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels/$discountLevelId"
        val response = httpClient
            .patch(urlString) {
                setBody(requestBody)
            }
        // isSuccess() accepts any 2xx status, so a 204 passes here while the bulk update demands
        // exactly 200. The response body is never read on success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun deleteDiscountConfigurationDiscountLevel(discountConfigurationId: String, discountLevelId: String) {
        // The level is removed by id in the path, with no request body.
        val urlString =
            "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId/discountLevels/$discountLevelId"
        val response = httpClient
            .delete(urlString)
        // Same 2xx rule as the single update; a 204 counts as success.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Get a single discount configuration
     *
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun getDiscountConfiguration(discountConfigurationId: String): cloud.cysatec.model.DiscountConfiguration {
        // Fetches one configuration by id; its levels come from the separate discountLevels
        // sub-path.
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId"
        val response = httpClient
            .get(urlString)
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        // Decoded as non-null, in line with the non-null return type.
        return response.body<cloud.cysatec.model.DiscountConfiguration>()
    }

    /**
     * @param discountConfigurationId system-id of discount configuration
     */
    suspend fun updateDiscountConfiguration(
        discountConfigurationId: String,
        requestBody: cloud.cysatec.model.DiscountConfiguration
    ) {
        // Same path as getDiscountConfiguration, sent as PATCH with the object as body.
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountConfigurations/$discountConfigurationId"
        val response = httpClient
            .patch(urlString) {
                setBody(requestBody)
            }
        // Accepts any 2xx and returns Unit, so the caller gets no updated object back.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Get a single discount level
     *
     * @param discountLevelId system-id of discount level
     */
    suspend fun getDiscountLevel(discountLevelId: String): cloud.cysatec.model.DiscountLevel {
        // Addressed directly under the account, without a configuration id, unlike
        // getDiscountConfigurationDiscountLevel.
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountLevels/$discountLevelId"
        val response = httpClient
            .get(urlString)
        if (response.status != HttpStatusCode.OK) throw ApiClientException(
            "Api returned ${response.status.value}",
            response.status,
            response.bodyAsText()
        )
        return response.body<cloud.cysatec.model.DiscountLevel>()
    }

    /**
     * Get all discount levels of an account
     *
     */
    suspend fun getDiscountLevels(parameterConfiguration: GetDiscountLevelsParameter.() -> Unit = {}): cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountLevel>? {
        // Fresh object per call, as in the other paged getters.
        val param = GetDiscountLevelsParameter()
        parameterConfiguration.invoke(param)
        val urlString = "$baseUrl/accounts/$koronaAccountId/discountLevels"
        val response = httpClient
            .get(urlString) {
                parameter("page", param.page)
                parameter("size", param.size)
                parameter("sort", param.sort)
                parameter("revision", param.revision)
                parameter("includeDeleted", param.includeDeleted)
                // Sent only when the caller sets number in the lambda.
                parameter("number", param.number)
            }
        // Returns null rather than throwing on any status other than 200.
        if (response.status != HttpStatusCode.OK) return null
        return response.body<cloud.cysatec.model.ResultList<cloud.cysatec.model.DiscountLevel>?>()
    }

    /**
     * Has the same fields as GetDiscountConfigurationsParameter but is a separate type, so the two
     * can change independently.
     */
    data class GetDiscountLevelsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )
}
