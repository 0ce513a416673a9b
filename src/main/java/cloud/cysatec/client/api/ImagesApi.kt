/*
 * Wraps one account's image endpoints in suspend functions over a Ktor HttpClient. Every call
 * builds its URL by concatenating baseUrl, "/accounts/", the account id and "/images", adding "/"
 * plus an image id for single-image calls. Calls with options create a fresh parameter object, let
 * the caller's lambda fill it, and copy its fields into query parameters before sending. getImages
 * returns null on any status other than 200. The other calls throw ApiClientException with the
 * status and body text: the bulk calls and getImage do so unless the status is exactly 200, and
 * the single-image update and delete do so outside 2xx. No mutable state is kept between calls.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Image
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
import io.ktor.http.isSuccess

/**
 * The constructor values are joined into URLs without adding or removing separators, so baseUrl
 * "b" and account "a" give "b/accounts/a/images".
 */
class ImagesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : cloud.cysatec.client.api.CloudApi {

    /**
     * GET images
     * Returns a list of images, or null if the API does not answer with 200 OK.
     *
     * @param parameterConfiguration sets the optional query parameters
     * @return [ResultList&lt;Image&gt;]
     */
    suspend fun getImages(parameterConfiguration: GetImagesParameter.() -> Unit = {}): ResultList<Image>? {
        // A new parameter object per call means options never leak between calls. The default
        // lambda changes nothing, so every field stays null.
        val param = GetImagesParameter()
        parameterConfiguration.invoke(param)
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images"

        val response = httpClient.request {
            url(urlString)

            // Ktor's parameter skips null values, so unset options are left out of the query. Set
            // values are sent through toString, for example includeDeleted = true becomes "true".
            parameter("page", param.page)

            parameter("size", param.size)

            parameter("sort", param.sort)

            parameter("revision", param.revision)

            parameter("includeDeleted", param.includeDeleted)

            parameter("number", param.number)

            parameter("exportImageData", param.exportImageData)

            method = HttpMethod.Get
        }
        // Only an exact 200 is read. Any other status, including other 2xx codes, returns null
        // without reading the body or throwing.
        if (response.status != HttpStatusCode.OK) {
            return null
        }

        // The body is decoded into ResultList<Image> by the client's configured body handling.
        return response.body()
    }


    /**
     * POST images
     * Create multiple images
     *
     * @param requestBody Image request body
     * @param parameterConfiguration sets the optional query parameters
     * @return [kotlin.collections.List&lt;AddOrUpdateResult&gt;]
     */
    suspend fun addImages(requestBody: kotlin.collections.List<Image>, parameterConfiguration: AddImagesParameter.() -> Unit = {}): kotlin.collections.List<AddOrUpdateResult> {
        val param = AddImagesParameter()
        parameterConfiguration.invoke(param)
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images"

        val response = httpClient.request {
            url(urlString)

            method = HttpMethod.Post

            // The deprecated upsert flag is still sent whenever the caller sets it.
            parameter("upsert", param.upsert)
            parameter("processing", param.processing)
            // writeMode goes out as the enum constant's name, for example ADD_OR_REPLACE.
            parameter("writeMode", param.writeMode)

            setBody(requestBody)
        }

        // Any status other than exactly 200 throws here, so 201 or 204 are treated as failures in
        // this call.
        if (response.status != HttpStatusCode.OK) {
            // The response text is read once and stored in the exception so callers can inspect
            // the server's error.
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
                )
        }
        return response.body()
    }


    /**
     * PATCH images
     * Update multiple images
     *
     * @param requestBody Image request body
     * @param parameterConfiguration sets the optional query parameters
     * @return [kotlin.collections.List&lt;AddOrUpdateResult&gt;]
     */
    suspend fun updateImages(requestBody: kotlin.collections.List<Image>, parameterConfiguration: UpdateImagesParameter.() -> Unit = {}): kotlin.collections.List<AddOrUpdateResult> {
        val param = UpdateImagesParameter()
        parameterConfiguration.invoke(param)
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images"

        val response = httpClient.request {
            url(urlString)

            method = HttpMethod.Patch

            parameter("processing", param.processing)

            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
                )
        }
        return response.body()
    }


    /**
     * DELETE images
     * Deletes the passed images.
     *
     * @param requestBody Image request body
     * @return [kotlin.collections.List&lt;AddOrUpdateResult&gt;]
     */
    suspend fun deleteImages(requestBody: kotlin.collections.List<Image>): kotlin.collections.List<AddOrUpdateResult> {
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images"

        val response = httpClient.request {
            url(urlString)

            // The images to delete travel in the request body of the DELETE rather than in the
            // URL.
            method = HttpMethod.Delete

            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
                )
        }
        return response.body()
    }


    /**
     * GET image
     * Returns information of an image
     *
     * @param imageId The image's unique identifier.
     * @return [Image]
     */
    suspend fun getImage(imageId: String): Image {
        // imageId is appended as given, so characters such as "/" change the resulting path.
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images/" + imageId

        val response = httpClient.request {
            url(urlString)

            method = HttpMethod.Get
        }

        // Unlike getImages, a non-200 answer throws instead of returning null.
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException(
                "Api returned ${response.status.value}",
                response.status,
                response.bodyAsText()
                )
        }
        return response.body()
    }


    /**
     * PATCH image
     * Updates an image's information; any status outside 2xx throws.
     *
     * @param imageId The image's unique identifier.
     * @param requestBody Image request body
     * @param parameterConfiguration sets the optional query parameters
     */
    suspend fun updateImage(imageId: String, requestBody: Image, parameterConfiguration: UpdateImageParameter.() -> Unit = {}) {
        val param = UpdateImageParameter()
        parameterConfiguration.invoke(param)
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images/" + imageId

        val response = httpClient.request {
            url(urlString)

            method = HttpMethod.Patch

            parameter("processing", param.processing)

            setBody(requestBody)
        }
        // isSuccess accepts the whole 200–299 range, so a 204 with no body completes normally; the
        // body is only read on failure.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }


    /**
     * DELETE image
     * Deletes an image; any status outside 2xx throws.
     *
     * @param imageId The image's unique identifier.
     */
    suspend fun deleteImage(imageId: String) {
        val urlString = baseUrl + "/accounts/" + koronaAccountId + "/images/" + imageId

        val response = httpClient.request {
            url(urlString)

            method = HttpMethod.Delete
        }
        // As in updateImage, any 2xx status completes normally, and the body is read only to build
        // the exception.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Every field is a nullable var so the configuration lambda can set any subset; null means the
     * parameter is omitted from the request.
     */
    data class GetImagesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null,
        var exportImageData: Boolean? = null,
    )

    /**
     * Only non-null fields are sent, so upsert and writeMode can both be present if the caller
     * sets both.
     */
    data class AddImagesParameter(
        @Deprecated(message = "")
        var upsert: Boolean? = null,
        var processing: Boolean? = null,
        var writeMode: WriteModeEnum? = null,
    )

    /**
     * Only processing is configurable for the bulk PATCH, and it is omitted when null.
     */
    data class UpdateImagesParameter(
        var processing: Boolean? = null,
    )

    data class UpdateImageParameter(
        var processing: Boolean? = null,
    )

    /**
     * Creation mode of new entities.
     *
     * Values: DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE
     */
    enum class WriteModeEnum {
        /**
         * The constant names are the exact strings placed in the writeMode query parameter, so
         * renaming a constant changes what the server receives.
         */
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE;
    }
}
