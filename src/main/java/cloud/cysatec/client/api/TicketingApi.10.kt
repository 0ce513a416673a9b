package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Ticket
import cloud.cysatec.model.TicketDefinition
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    public suspend fun getTicketDefinition(ticketDefinitionId: String): TicketDefinition {
        val response: HttpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/ticketDefinitions/$ticketDefinitionId") {
        };
        // Any status but 200, including other 2xx codes, throws with the status and body text.
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
        }
        // If typeOf fails, TypeInfo falls back to the class alone. A null body makes the non-null
        // cast throw.
        return response.call.bodyNullable(TypeInfo(TicketDefinition::class, try {
            typeOf<TicketDefinition>()
        } catch (exc: Throwable) {
                    null
                })) as TicketDefinition;
    }

    public suspend fun deleteTicketDefinition(ticketDefinitionId: String) {
        httpClient.delete("$baseUrl/accounts/$koronaAccountId/ticketDefinitions/$ticketDefinitionId") {
        };
    }

    /**
     * Get a paged list of tickets. Tickets are paged by page and size.
     *
     * @return ResultList<Ticket>, or null if the API does not answer with 200 OK
     */
    public suspend fun getTickets(parameterConfiguration: GetTicketsParameter.() -> Unit = {}): ResultList<Ticket>? {
        val param: GetTicketsParameter = GetTicketsParameter().also(parameterConfiguration);
        val response: HttpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/tickets") {
            // Ktor's parameter() skips null values, so unset filters are left out of the query.
            parameter("page", param.page);
            parameter("size", param.size);
            parameter("ticketNumber", param.ticketNumber);
            parameter("customerNumber", param.customerNumber);
            parameter("creationDateFrom", param.creationDateFrom);
            parameter("creationDateTo", param.creationDateTo);
            parameter("locked", param.locked);
            parameter("ownerLastName", param.ownerLastName);
            parameter("ownerFirstName", param.ownerFirstName);
            parameter("loadOwnerImage", param.loadOwnerImage);
        };
        // Unlike getTicketDefinition, a non-200 answer yields null instead of throwing.
        if(response.status != HttpStatusCode.OK) {
            return null
        }
        // ResultList::class alone loses the element type; typeOf keeps Ticket so items deserialize
        // as Ticket. If reflection fails, only the erased class is used.
        return response.call.bodyNullable(TypeInfo(ResultList::class, try {
            typeOf<ResultList<Ticket>?>()
        } catch (exc: Throwable) {
                    null
                })) as ResultList<Ticket>?;
    }

    /**
     * Unlock locked ticket.
     */
    public suspend fun unlockTicket(ticketNumber: String) {
        // The response is not inspected, so the caller gets no status back.
        httpClient.post("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
        };
    }
}
