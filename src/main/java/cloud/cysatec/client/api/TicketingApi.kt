/*
 * Wraps a remote ticketing REST API in suspend calls on a shared Ktor HttpClient. Each method
 * builds a URL under /accounts/{account id}, optionally fills a mutable parameter holder through
 * the caller's lambda and copies its fields into query parameters, then sends the request and
 * decodes the reply with body(). Status handling follows three patterns. List getters return null
 * unless the status is exactly 200 OK. Adds, updates, list deletes and single-item getters throw
 * ApiClientException unless the status is 200 OK. Single-item deletes, cancel, lock, unlock and
 * single-item updates accept any 2xx. On every throwing path the error body is read as text just
 * before the exception is built, so it travels with the exception.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Attendance
import cloud.cysatec.model.CreationTask
import cloud.cysatec.model.EntryGate
import cloud.cysatec.model.Event
import cloud.cysatec.model.ResultList
import cloud.cysatec.model.Ticket
import cloud.cysatec.model.TicketDefinition
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import java.time.OffsetDateTime
import kotlin.reflect.typeOf

/**
 * URLs are built by plain string concatenation of baseUrl and the account id, so a baseUrl ending
 * in "/" yields a double slash.
 *
 * Every request is scoped to the one account id given here, so another account needs another
 * instance.
 */
@Suppress(
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UnusedImport",
)
/**
 * Nothing here installs serializers or sets a content type. How setBody payloads are encoded and
 * how body() decodes replies therefore depends on the HttpClient passed in. Apart from the three
 * constructor values, no state is kept between calls.
 */
class TicketingApi(
    private val httpClient: HttpClient,
    private val koronaAccountId: String,
    private val baseUrl: String
) : CloudApi {

    /**
     * The default lambda builds a separate GetAttendancesParameter and discards it without
     * touching the receiver. By default every field therefore stays null, and no query parameter
     * is sent.
     */
    suspend fun getAttendances(parameterConfiguration: GetAttendancesParameter.() -> Unit = { GetAttendancesParameter() }): ResultList<Attendance>? {
        val params = GetAttendancesParameter().apply(parameterConfiguration)

        val httpResponse: HttpResponse =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/attendances") {
                // Each value is appended as its toString form, e.g. includeDeleted = true becomes
                // includeDeleted=true. A null field is dropped rather than sent as an empty value.
                parameter("page", params.page)
                parameter("size", params.size)
                parameter("sort", params.sort)
                parameter("revision", params.revision)
                parameter("includeDeleted", params.includeDeleted)
            }

        // Any status other than 200 yields null, including other 2xx codes such as 204. The error
        // body is never read on that path, so the caller gets no status or text explaining the
        // failure.
        return if (httpResponse.status == HttpStatusCode.OK)
            httpResponse.body()
        else
            null
    }

    /**
     * Posts the whole list in one request. The list of AddOrUpdateResult is decoded only after the
     * status check passes.
     */
    suspend fun addOrUpdateAttendances(requestBody: List<Attendance>): List<AddOrUpdateResult> {
        val httpResponse = httpClient.post("$baseUrl/accounts/$koronaAccountId/attendances") {
            setBody(requestBody)
        }
        // bodyAsText is read before throwing so the exception carries the server's error text. A
        // 201 or 204 also lands here, because only 200 passes.
        if (httpResponse.status != HttpStatusCode.OK) {
            throw ApiClientException(
                message = "Api returned ${httpResponse.status.value}",
                responseCode = httpResponse.status,
                responseBody = httpResponse.bodyAsText()
            )
        }

        return httpResponse.body()
    }

    /**
     * The id is concatenated into the URL string as given, with no encoding in this code. An id
     * containing '/' or '?' therefore changes the path or starts a query; the same holds for every
     * single-item call below.
     */
    suspend fun getAttendance(attendanceId: String): Attendance {
        val response =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/attendances/$attendanceId")
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }
        return response.body<Attendance>()
    }

    /**
     * Unlike getAttendance, any 2xx counts as success here, so both 200 and 204 return normally.
     * The body of a successful reply is never read.
     */
    suspend fun cancelAttendance(attendanceId: String) {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/attendances/$attendanceId")
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    // Returns null when the API answers with anything other than 200 OK.
    suspend fun getCreationTasks(parameterConfiguration: GetCreationTasksParameter.() -> Unit = {}): ResultList<CreationTask>? {
        // Creates the holder and then invokes the receiver lambda on it, which has the same effect
        // as apply in the other getters.
        val getCreationTasksParameter = GetCreationTasksParameter()
        getCreationTasksParameter.parameterConfiguration()
        val response =
            httpClient.get("$baseUrl/accounts/$koronaAccountId/ticketCreation") {
                // OffsetDateTime values are sent through toString, which gives ISO-8601 text
                // including the offset. A null bound is simply not sent.
                parameter("creationTimeFrom", getCreationTasksParameter.creationTimeFrom)

                parameter("creationTimeTo", getCreationTasksParameter.creationTimeTo)

                parameter("statuses", getCreationTasksParameter.statuses)
            }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body<ResultList<CreationTask>?>()
    }

    /**
     * Sends a single CreationTask rather than a list, and decodes a single AddOrUpdateResult
     * rather than a list of them.
     */
    suspend fun addCreationTask(
        requestBody: CreationTask
    ): AddOrUpdateResult {
        val url = "$baseUrl/accounts/$koronaAccountId/ticketCreation"
        val response = httpClient.post(url) {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body()
    }

    suspend fun getEntryGates(
        parameterConfiguration: GetEntryGatesParameter.() -> Unit = {}
    ): ResultList<EntryGate>? {
        // also passes the holder as an argument rather than as the receiver. Kotlin accepts a
        // receiver lambda in that position, and fields set inside still land on this same
        // instance.
        val parameters = GetEntryGatesParameter().also(parameterConfiguration)
        val url = "$baseUrl/accounts/$koronaAccountId/entryGates"
        val response: HttpResponse = httpClient.get(url) {
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            // number is sent only when set, like the paging and sorting fields.
            parameter("number", parameters.number)
        }
        if (response.status != HttpStatusCode.OK) {
            return null
        }
        return response.body()
    }

    suspend fun addEntryGates(
        requestBody: kotlin.collections.List<EntryGate>,
        parameterConfiguration: AddEntryGatesParameter.() -> Unit = {}
    ): kotlin.collections.List<AddOrUpdateResult> {
        val params = AddEntryGatesParameter().apply(parameterConfiguration)
        // The request is described as a builder lambda passed to request(), and a fresh
        // HttpRequestBuilder starts as GET. The explicit method line is what makes this a POST;
        // without it a GET carrying a body would be sent.
        val requestConfig: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Post
            url("$baseUrl/accounts/$koronaAccountId/entryGates")
            // null parameters are skipped by Ktor
            parameter("upsert", params.upsert)
            parameter("writeMode", params.writeMode)
            setBody(requestBody)
        }
        val response = httpClient.request(requestConfig)

        // The if is an expression: the throwing branch has type Nothing, so the whole expression
        // takes the decoded list's type.
        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else {
            response.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    suspend fun updateEntryGates(
        requestBody: kotlin.collections.List<EntryGate>
    ): kotlin.collections.List<AddOrUpdateResult> {
        // Same builder pattern as addEntryGates, but with PATCH and no query parameters, so an
        // update offers no upsert or writeMode choice.
        val requestConfig: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.Patch
            url("$baseUrl/accounts/$koronaAccountId/entryGates")
            setBody(requestBody)
        }
        val response = httpClient.request(requestConfig)

        return if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        } else {
            response.body<kotlin.collections.List<AddOrUpdateResult>>()
        }
    }

    /**
     * The gates to remove travel as the body of a DELETE request. One list of AddOrUpdateResult
     * comes back for the whole batch.
     */
    suspend fun deleteEntryGates(requestBody: List<EntryGate>): List<AddOrUpdateResult> {
        val response = httpClient.delete("$baseUrl/accounts/${koronaAccountId}/entryGates") {
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<List<AddOrUpdateResult>>()
    }

    /**
     * Unlike getEntryGates, a non-200 reply here throws instead of returning null. A 404, for
     * example, surfaces as ApiClientException carrying that status.
     */
    suspend fun getEntryGate(entryGateId: String): EntryGate {
        val response = httpClient.get("$baseUrl/accounts/${koronaAccountId}/entryGates/${entryGateId}")

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body<EntryGate>()
    }

    /**
     * Adds events to the account.
     * @return List<AddOrUpdateResult>
     * @throws ApiClientException if the API returns a not OK status code
     */
    suspend fun addEvents(
        requestBody: List<Event>,
        parameterConfiguration: AddEventsParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        // Read by the two parameter calls below; the holder is not used after the request is
        // built.
        val param = AddEventsParameter().apply(parameterConfiguration)

        val endpoint = "/accounts/$koronaAccountId/events"
        val uri = baseUrl + endpoint

        val response: HttpResponse = httpClient.post {
            url(uri)
            // upsert and writeMode are independent. Both are sent when both are set, and neither
            // is sent when both stay null. A writeMode entry goes out by name, e.g.
            // ADD_OR_REPLACE.
            parameter("upsert", param.upsert)
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        if (response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
        }

        return response.body()
    }

    /**
     * Fetches a list of events from the account.
     *
     * @return ResultList<Event>?, or null if the API returns a not OK status code
     */
    suspend fun getEvents(
        parameterConfiguration: GetEventsParameter.() -> Unit = {}
    ): ResultList<Event>? {
        // Same paging, sort, revision and includeDeleted fields as the other list getters, plus
        // two optional start-time bounds.
        val param = GetEventsParameter().apply(parameterConfiguration)

        val endpoint = "/accounts/$koronaAccountId/events"
        val uri = baseUrl + endpoint

        val response: HttpResponse = httpClient.get {
            url(uri)
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("sort", param.sort)
            parameter("revision", param.revision)
            parameter("includeDeleted", param.includeDeleted)
            parameter("minStartTime", param.minStartTime)
            parameter("maxStartTime", param.maxStartTime)
        }

        // The when matches only 200 OK; every other code, 2xx or not, falls through to null.
        return when (response.status) {
            HttpStatusCode.OK -> response.body()
            else -> null
        }
    }

    /**
     * Create or update multiple events.
     * Any status other than OK is raised as an [ApiClientException] carrying the response text.
     */
    public suspend fun updateEvents(requestBody: List<Event>): List<AddOrUpdateResult> {
        // run makes the response the receiver, and return body() inside it returns from
        // updateEvents itself. The decoded type is therefore taken from the function's declared
        // List<AddOrUpdateResult>.
        return httpClient.patch("$baseUrl/accounts/$koronaAccountId/events") {
            setBody(requestBody)
        }.run {
            when (status) {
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
        // Same run-and-return shape as updateEvents, so body() is decoded as Event from the
        // declared return type.
        return httpClient.get("$baseUrl/accounts/$koronaAccountId/events/$eventId").run {
            when (status) {
                HttpStatusCode.OK -> return body()
                else -> throw ApiClientException("Api returned ${status.value}", status, bodyAsText())
            }
        }
    }

    /**
     * Update a single event.
     * Any status outside 2xx throws ApiClientException.
     */
    public suspend fun updateEvent(eventId: String, requestBody: Event) {
        // Sends the full Event as a PATCH body to the item path. No reply body is decoded, so
        // whatever the server returns on success is discarded.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/events/$eventId") {
            setBody(requestBody)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Delete an event.
     *
     * @param eventId - ID of the event to delete.
     */
    suspend fun deleteEvent(eventId: String): Unit {
        // The URL is set inside the builder lambda instead of being passed as a string argument;
        // the resulting request is the same.
        val response = httpClient.delete {
            url("${baseUrl}/accounts/${koronaAccountId}/events/${eventId}")
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }
    /**
     * Retrieve all ticket definitions available to a given account
     *
     * @param parameterConfiguration You can configure additional parameters by passing a lambda to the <code>parameterConfiguration</code> parameter.
     * @return [ResultList]<[TicketDefinition]>? - null if the response status is not 200 OK
     */
    suspend fun getTicketDefinitions(
        parameterConfiguration: (GetTicketDefinitionsParameter.() -> Unit) = {}
    ): ResultList<TicketDefinition>? {
        // Sends the same five optional query fields as getAttendances, each omitted when null.
        val parameters = GetTicketDefinitionsParameter().apply(parameterConfiguration)
        val response = httpClient.get {
            url("${baseUrl}/accounts/${koronaAccountId}/ticketDefinitions")
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
        }
        if (response.status == HttpStatusCode.OK)
            return response.body<ResultList<TicketDefinition>?>()
        else
            return null
    }
    /**
     * Add or update ticket definitions
     *
     * @param requestBody
     * @param parameterConfiguration You can configure additional parameters by passing a lambda to the <code>parameterConfiguration</code> parameter.
     * @return 200 - add definitions responses
     * @throws ApiClientException Thrown if the response status is not 200 OK.
     */
    suspend fun addTicketDefinitions(
        requestBody: List<TicketDefinition>,
        parameterConfiguration: (AddTicketDefinitionsParameter.() -> Unit)
    ): List<AddOrUpdateResult> {

        // parameterConfiguration has no default here, unlike addEvents and addEntryGates, so
        // callers must pass at least an empty lambda.
        val parameters = AddTicketDefinitionsParameter().apply(parameterConfiguration)
        // setBody runs before url() in this builder. Body and URL are separate parts of the
        // request, so this order does not change what is sent.
        val response = httpClient.post {
            setBody(requestBody)
            url("${baseUrl}/accounts/${koronaAccountId}/ticketDefinitions")
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            }
        if (response.status == HttpStatusCode.OK)
            return response.body<List<AddOrUpdateResult>>()
        else
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    // Ticket definition calls: each sends a list body and maps the reply to the list of
    // results, or to an ApiClientException when the status is not OK.
    /**
     * Updates a list with ticket definitions that already exist on the account.
     * The list of ticket definitions where the ID is already defined in the account.
     * @param requestBody 
     * @return list of AddOrUpdateResult
     */
    @JvmSuppressWildcards
    public suspend fun updateTicketDefinitions(requestBody: kotlin.collections.List<TicketDefinition>): kotlin.collections.List<AddOrUpdateResult>  {
        // Sends to the collection path with PATCH. Which definitions change is decided by the ids
        // inside the body, not by the URL.
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/ticketDefinitions") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            val reason = "Api returned ${response.status.value}"
            val bodyAsText = response.bodyAsText()
            throw ApiClientException(reason, response.status, bodyAsText)
        }
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }
 
    /**
     * Removes a list of ticket definitions on the existing account. You can select what you want to delete by including the ID that was created by the server when the entity was originally created. 
     * The list of ticket definitions that you want to delete. Must include the existing server ID to identify the object.
     * @param requestBody 
     * @return list of AddOrUpdateResult
     */
    @JvmSuppressWildcards
    public suspend fun deleteTicketDefinitions(requestBody: kotlin.collections.List<TicketDefinition>): kotlin.collections.List<AddOrUpdateResult>  {
        // DELETE with a list body to the collection path, as deleteEntryGates does for gates. Only
        // a 200 status lets the result list be decoded.
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/ticketDefinitions") {
            setBody(requestBody)
        }
        if (response.status != HttpStatusCode.OK) {
            val reason = "Api returned ${response.status.value}"
            val bodyAsText = response.bodyAsText()
            throw ApiClientException(reason, response.status, bodyAsText)
        }
        return response.body<kotlin.collections.List<AddOrUpdateResult>>()
    }

    public suspend fun getTicketDefinition(ticketDefinitionId: String): TicketDefinition {
        // The empty trailing lambda adds nothing to the request; it behaves like get(url) alone.
        val response: HttpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/ticketDefinitions/$ticketDefinitionId") {
        };
        if(response.status != HttpStatusCode.OK) {
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText());
        }
        // Decodes through bodyNullable with an explicit TypeInfo instead of body<T>(). The KType
        // from typeOf is built inside try, so a failure to build it falls back to a TypeInfo
        // carrying only the class. The cast to non-null TicketDefinition throws when the body
        // decodes to null, so a 200 reply with a null body fails here rather than returning null.
        return response.call.bodyNullable(TypeInfo(TicketDefinition::class, try {
            typeOf<TicketDefinition>()
        } catch (exc: Throwable) {
                    null
                })) as TicketDefinition;
    }

    /**
     * Same single-item delete shape as deleteEvent: any 2xx passes and the reply body is ignored.
     */
    public suspend fun deleteTicketDefinition(ticketDefinitionId: String) {
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/ticketDefinitions/$ticketDefinitionId") {
        };
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Get a paged list of tickets. Tickets are paged by page and size.
     *
     * @return ResultList<Ticket>, or null if the API does not answer with 200 OK
     */
    public suspend fun getTickets(parameterConfiguration: GetTicketsParameter.() -> Unit = {}): ResultList<Ticket>? {
        // also again passes the holder as an argument. Ten optional filters are then sent, each
        // omitted when null.
        val param: GetTicketsParameter = GetTicketsParameter().also(parameterConfiguration);
        val response: HttpResponse = httpClient.get("$baseUrl/accounts/$koronaAccountId/tickets") {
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
        if(response.status != HttpStatusCode.OK) {
            return null
        }
        // Same bodyNullable path as getTicketDefinition, but the cast targets the nullable
        // ResultList<Ticket>?, so a 200 reply decoding to null returns null instead of throwing.
        // Because of type erasure, the cast does not check the element type.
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
        // A POST with no body or parameters to the ticket path, while lockTicket sends a DELETE to
        // the same path. Only the HTTP method distinguishes the two calls.
        val response = httpClient.post("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
        };
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * Entries are sent by name through toString, e.g. ADD_OR_UPDATE becomes
     * writeMode=ADD_OR_UPDATE. DEFAULT is sent like any other entry, which is not the same as
     * leaving writeMode null.
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }

    /**
     * Only fields set in the lambda are sent. With the default empty lambda, the PATCH goes out
     * with no query parameters at all and still throws only on a non-2xx status.
     */
    suspend fun updateTicket(ticketNumber: String, parameterConfiguration: UpdateTicketParameter.() -> Unit = {}) {
        val param = UpdateTicketParameter().apply(parameterConfiguration)

        // The ticket changes are sent as query parameters; null values are left out
        val response = httpClient.patch("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
            parameter("newTicketNumber", param.newTicketNumber)
            parameter("firstName", param.firstName)
            parameter("lastName", param.lastName)
        }
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    suspend fun lockTicket(ticketNumber: String,) {

        // Sends a DELETE with no body or query parameters to the ticket's path.
        val response = httpClient.delete("$baseUrl/accounts/$koronaAccountId/tickets/$ticketNumber") {
        }
        // Any 2xx reply is accepted and its body is never read, matching unlockTicket.
        if (!response.status.isSuccess())
            throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
    }

    /**
     * upsert is marked deprecated with an empty message, so setting it gives a compile-time
     * warning. addEntryGates still sends it whenever it is non-null, alongside writeMode.
     */
    data class AddEntryGatesParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Read by addEvents. Unlike the entry gate and ticket definition holders, upsert here carries
     * no deprecation mark.
     */
    data class AddEventsParameter(
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Read by addTicketDefinitions. It has the same shape and the same deprecated upsert as
     * AddEntryGatesParameter.
     */
    data class AddTicketDefinitionsParameter(
        @Deprecated("")
        var upsert: Boolean? = null,
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Fields are mutable vars so the caller's receiver lambda can assign them. Every field
     * defaults to null, which means it is not sent.
     */
    data class GetAttendancesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
    )

    /**
     * Used only as the element type of GetCreationTasksParameter.statuses.
     */
    enum class StatusesEnum {
        PREPARED, RUNNING, FINISHED, FAILED
    }

    /**
     * Read only by getCreationTasks. Both time bounds and the status list are optional, and any
     * field left null is not sent.
     */
    data class GetCreationTasksParameter(
        var creationTimeFrom: OffsetDateTime? = null,
        var creationTimeTo: OffsetDateTime? = null,
        var statuses: List<StatusesEnum>? = null
    )

    /**
     * Shares page, size, sort, revision and includeDeleted with the other list holders; number is
     * the only gate-specific field.
     */
    data class GetEntryGatesParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var number: String? = null
    )

    /**
     * Read by getEvents. The two OffsetDateTime bounds are the only fields not shared with the
     * other paged list holders.
     */
    data class GetEventsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null,
        var minStartTime: OffsetDateTime? = null,
        var maxStartTime: OffsetDateTime? = null
    )

    /**
     * Read by getTicketDefinitions, which copies all five fields into query parameters of the same
     * names.
     */
    data class GetTicketDefinitionsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var sort: String? = null,
        var revision: Long? = null,
        var includeDeleted: Boolean? = null
    )

    /**
     * Unlike the other list holders, this one has no sort, revision or includeDeleted field, so
     * getTickets never sends those keys.
     */
    data class GetTicketsParameter(
        var page: Int? = null,
        var size: Int? = null,
        var ticketNumber: String? = null,
        var customerNumber: String? = null,
        var creationDateFrom: OffsetDateTime? = null,
        var creationDateTo: OffsetDateTime? = null,
        var locked: Boolean? = null,
        var ownerLastName: String? = null,
        var ownerFirstName: String? = null,
        var loadOwnerImage: Boolean? = null,
    )

    /**
     * Property names match the query keys that updateTicket sends. A null field keeps its key out
     * of the request, so only the changes that were set are transmitted.
     */
    data class UpdateTicketParameter(
        /** New ticket number. */
        var newTicketNumber: String? = null,

        /** New first name for the ticket owner. */
        var firstName: String? = null,

        /** New last name for the ticket owner. */
        var lastName: String? = null,
    )
}
