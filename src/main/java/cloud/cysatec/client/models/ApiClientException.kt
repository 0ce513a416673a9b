package cloud.cysatec.client.models

import io.ktor.http.HttpStatusCode

/**
 * Exception thrown if the request failed.
 *
 * @property responseCode the HTTP status code of the request.
 * @property responseBody the response body of the request
 */
class ApiClientException(message: String, val responseCode: HttpStatusCode, val responseBody: String): Exception(message)
