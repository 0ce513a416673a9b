/*
 * Stand-in for the cloud point-of-sale server, which can't be had here. It serves the client's
 * calls generically from an in-memory store, on 127.0.0.1 only, for the tests, the README's
 * example and a person trying the library. It is not the real server.
 */
package cloud.cysatec.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.util.Base64
import java.util.UUID
import kotlin.math.max
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Serves one account. Below `/accounts/{account}/` a path with an odd number of segments is a
 * collection and one with an even number an item of the collection above it; every write gives the
 * written object the account's next revision.
 */
class StandInServer(
    val accountId: String = DEFAULT_ACCOUNT,
    private val username: String = DEFAULT_USERNAME,
    private val password: String = DEFAULT_PASSWORD,
) {
    private val collections = mutableMapOf<String, LinkedHashMap<String, JsonObject>>()
    private var revision = 0L

    fun start(port: Int = 0): EmbeddedServer<*, *> = embeddedServer(CIO, port = port, host = "127.0.0.1") {
        routing {
            route("{...}") {
                handle { serve(call) }
            }
        }
    }.start(wait = false)

    private suspend fun serve(call: ApplicationCall) {
        val expected = "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
        if (call.request.headers[HttpHeaders.Authorization] != expected) {
            call.response.header(HttpHeaders.WWWAuthenticate, "Basic realm=\"cloud\"")
            return call.respondText("invalid credentials", status = HttpStatusCode.Unauthorized)
        }
        val segments = call.request.path().split('/').filter { it.isNotEmpty() }
        if (segments.size < 2 || segments[0] != "accounts") return call.respondText("not found", status = HttpStatusCode.NotFound)
        if (segments[1] != accountId) return call.respondText("no access to account ${segments[1]}", status = HttpStatusCode.Forbidden)
        val text = call.receiveText()
        val body = try {
            if (text.isBlank()) null else Json.parseToJsonElement(text)
        } catch (e: SerializationException) {
            return call.respondText("invalid JSON: ${e.message}", status = HttpStatusCode.BadRequest)
        }
        val query = call.request.queryParameters
        val (status, answer) = synchronized(this) {
            answer(call.request.httpMethod, segments.drop(2), body) { query[it] }
        }
        call.respondText(answer?.toString() ?: "", ContentType.Application.Json, status)
    }

    private fun answer(method: HttpMethod, path: List<String>, body: JsonElement?, query: (String) -> String?): Pair<HttpStatusCode, JsonElement?> {
        if (path.isEmpty()) {
            return if (method == HttpMethod.Get) ok(buildJsonObject { put("id", JsonPrimitive(accountId)) }) else notAllowed()
        }
        if (path.size % 2 == 0) return item(method, path.dropLast(1).joinToString("/"), path.last(), body)
        val name = path.joinToString("/")
        return when (method) {
            HttpMethod.Get -> list(name, query)
            HttpMethod.Post -> when (body) {
                is JsonArray -> writeAll(name, body)
                is JsonObject -> ok(write(name, body))
                else -> badRequest()
            }
            HttpMethod.Patch -> when {
                // A bodyless PATCH below an item is an action on it: book, finalize, order, void.
                body == null && path.size >= 3 -> {
                    val parent = path.dropLast(2).joinToString("/")
                    val id = path[path.size - 2]
                    if (collections[parent]?.get(id) == null) notFound()
                    else ok(write(parent, JsonObject(mapOf("id" to JsonPrimitive(id), path.last() to JsonPrimitive(true)))))
                }
                body is JsonArray -> writeAll(name, body)
                else -> badRequest()
            }
            HttpMethod.Delete -> when (body) {
                is JsonArray -> ok(ids(body.map { markDeleted(name, idOf(it) ?: return badRequest()) ?: return notFound() }))
                else -> badRequest()
            }
            else -> notAllowed()
        }
    }

    private fun item(method: HttpMethod, name: String, id: String, body: JsonElement?): Pair<HttpStatusCode, JsonElement?> = when (method) {
        HttpMethod.Get -> collections[name]?.get(id)?.let { ok(it) } ?: notFound()
        HttpMethod.Patch, HttpMethod.Post -> {
            val fields = body ?: JsonObject(emptyMap())
            if (fields !is JsonObject) badRequest() else ok(write(name, JsonObject(fields + ("id" to JsonPrimitive(id)))))
        }
        HttpMethod.Delete -> markDeleted(name, id)?.let { ok(it) } ?: notFound()
        else -> notAllowed()
    }

    private fun list(name: String, query: (String) -> String?): Pair<HttpStatusCode, JsonElement?> {
        val stored = collections[name]?.values.orEmpty()
        // The one call that decodes a bare list.
        if (name.endsWith("/specialPrices")) return ok(JsonArray(stored.toList()))
        val includeDeleted = query("includeDeleted").toBoolean()
        val since = query("revision")?.toLongOrNull()
        var matching = stored.filter { (includeDeleted || it["deleted"]?.jsonPrimitive?.booleanOrNull != true) && (since == null || revisionOf(it) > since) }
        query("sort")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.reversed()?.forEach { field ->
            val key = field.removePrefix("-")
            val comparator = compareBy<JsonObject> { sortKey(it[key]) }
            matching = matching.sortedWith(if (field.startsWith("-")) comparator.reversed() else comparator)
        }
        val size = query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_PAGE_SIZE
        val page = query("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        return ok(buildJsonObject {
            put("currentPage", JsonPrimitive(page))
            put("pagesTotal", JsonPrimitive(max(1, (matching.size + size - 1) / size)))
            put("maxRevision", JsonPrimitive(matching.maxOfOrNull { revisionOf(it) } ?: 0L))
            put("results", JsonArray(matching.drop((page - 1) * size).take(size)))
        })
    }

    private fun writeAll(name: String, array: JsonArray): Pair<HttpStatusCode, JsonElement?> =
        if (array.all { it is JsonObject }) ok(ids(array.map { write(name, it as JsonObject) })) else badRequest()

    /** Stores [fields] under their id (a new one when absent), merged into what is stored there. */
    private fun write(name: String, fields: JsonObject): JsonObject {
        val id = idOf(fields) ?: UUID.randomUUID().toString()
        val collection = collections.getOrPut(name) { LinkedHashMap() }
        return JsonObject(collection[id].orEmpty() + fields + mapOf("id" to JsonPrimitive(id), "revision" to JsonPrimitive(++revision)))
            .also { collection[id] = it }
    }

    private fun markDeleted(name: String, id: String): JsonObject? =
        collections[name]?.get(id)?.let { write(name, JsonObject(mapOf("id" to JsonPrimitive(id), "deleted" to JsonPrimitive(true)))) }

    private fun idOf(element: JsonElement): String? = ((element as? JsonObject)?.get("id") as? JsonPrimitive)?.contentOrNull

    private fun revisionOf(stored: JsonObject): Long = stored["revision"]?.jsonPrimitive?.longOrNull ?: 0L

    private fun sortKey(value: JsonElement?): Comparable<*>? = when (value) {
        null, JsonNull -> null
        is JsonPrimitive -> if (value.isString) value.content else value.doubleOrNull ?: value.content
        else -> value.toString()
    }

    private fun ids(stored: List<JsonObject>) = JsonArray(stored.map { buildJsonObject { put("id", it.getValue("id")) } })
    private fun ok(answer: JsonElement) = HttpStatusCode.OK to answer
    private fun notFound() = HttpStatusCode.NotFound to null
    private fun badRequest() = HttpStatusCode.BadRequest to null
    private fun notAllowed() = HttpStatusCode.MethodNotAllowed to null

    companion object {
        const val DEFAULT_PORT = 8088
        const val DEFAULT_ACCOUNT = "00000000-0000-0000-0000-000000000001"
        const val DEFAULT_USERNAME = "user"
        const val DEFAULT_PASSWORD = "secret"
        const val DEFAULT_PAGE_SIZE = 10
    }
}

/**
 * Starts the stand-in: port, account id, username and password from the arguments in that order,
 * else from STANDIN_PORT, STANDIN_ACCOUNT, STANDIN_USERNAME and STANDIN_PASSWORD, else the defaults.
 */
fun main(args: Array<String>) {
    fun setting(index: Int, variable: String, default: String) = args.getOrNull(index) ?: System.getenv(variable) ?: default
    val port = setting(0, "STANDIN_PORT", StandInServer.DEFAULT_PORT.toString()).toInt()
    val server = StandInServer(
        setting(1, "STANDIN_ACCOUNT", StandInServer.DEFAULT_ACCOUNT),
        setting(2, "STANDIN_USERNAME", StandInServer.DEFAULT_USERNAME),
        setting(3, "STANDIN_PASSWORD", StandInServer.DEFAULT_PASSWORD),
    )
    server.start(port)
    println("Stand-in cloud server: use base URL http://127.0.0.1:$port with account ${server.accountId}")
    Thread.currentThread().join()
}
