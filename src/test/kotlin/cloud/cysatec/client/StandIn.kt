package cloud.cysatec.client

import cloud.cysatec.stub.StandInServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.basicAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Starts a fresh stand-in on a free loopback port and hands [block] a client pointed at it. */
fun withStandIn(
    ignoreMissingResources: Boolean = false,
    password: String = StandInServer.DEFAULT_PASSWORD,
    accountId: String = StandInServer.DEFAULT_ACCOUNT,
    block: suspend StandInScope.() -> Unit,
) = runBlocking {
    // Port 0 lets the system pick a free port, which is read back from the started connector
    // below, so tests never clash over a fixed port.
    val server = StandInServer().start(0)
    val baseUrl = "http://127.0.0.1:${server.engine.resolvedConnectors().first().port}"
    try {
        CloudApiClient(
            baseUrl, UUID.fromString(accountId), StandInServer.DEFAULT_USERNAME, password,
            CloudApiClient.ClientConfig(CIO), ignoreMissingResources = ignoreMissingResources,
        ).use { StandInScope(it, baseUrl).block() }
    } finally {
        // Stops the server even when the block throws, with no grace period and no timeout.
        server.stop(0, 0)
    }
}

class StandInScope(val client: CloudApiClient, private val baseUrl: String) {
    /**
     * A plain HTTP call below the account, past the library: POSTs [json] to [path] to store data for
     * the calls that only read, or GETs [path] when [json] is null to see what a call stored.
     */
    suspend fun raw(path: String, json: String? = null): String = HttpClient(CIO).use {
        // raw always uses the default account and credentials, whatever withStandIn was given, so
        // it still reaches the data when the client is set up to be refused.
        it.request("$baseUrl/accounts/${StandInServer.DEFAULT_ACCOUNT}/$path") {
            method = if (json == null) HttpMethod.Get else HttpMethod.Post
            basicAuth(StandInServer.DEFAULT_USERNAME, StandInServer.DEFAULT_PASSWORD)
            json?.let { body -> setBody(body) }
        }.bodyAsText()
    }
}
