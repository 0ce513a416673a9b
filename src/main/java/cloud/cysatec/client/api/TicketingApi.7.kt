package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Event
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 * Every request is scoped to the one account id given here, so another account needs another
 * instance.
 */
public class TicketingApi(
  private val httpClient: HttpClient,
  private val koronaAccountId: String,
  private val baseUrl: String,
) : CloudApi {

  /**
   * Create or update multiple events.
   * Any status other than OK is raised as an [ApiClientException] carrying the response text.
   */
  public suspend fun updateEvents(requestBody: List<Event>): List<AddOrUpdateResult> {
    return httpClient.patch("$baseUrl/accounts/$koronaAccountId/events") {
        setBody(requestBody)
    }.run {
        // Only exactly 200 counts as success; 201 or 204 also throw.
        when (status) {
            // Because run is inline, this return leaves updateEvents itself with the decoded body,
            // so the run block never yields a value of its own.
            HttpStatusCode.OK -> return body()
            else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
        }
    }
  }

  /**
   * Get a single event.
   * Any status other than OK is raised as an [ApiClientException] carrying the response text.
   */
  public suspend fun getEvent(eventId: String): Event {
    return httpClient.get("$baseUrl/accounts/$koronaAccountId/events/$eventId").run {
        when (status) {
            HttpStatusCode.OK -> return body()
            else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
        }
    }
  }

  /**
   * Update a single event.
   * The response status is not checked.
   */
  public suspend fun updateEvent(eventId: String, requestBody: Event) {
    httpClient.patch("$baseUrl/accounts/$koronaAccountId/events/$eventId") {
        setBody(requestBody)
    }
  }
}
