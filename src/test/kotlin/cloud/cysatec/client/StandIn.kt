package cloud.cysatec.client

import cloud.cysatec.stub.StandInServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.basicAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Starts a fresh stand-in on a free loopback port and hands [block] a client pointed at it. */
fun withStandIn(
    ignoreMissingResources: Boolean = false,
    password: String = StandInServer.DEFAULT_PASSWORD,
    accountId: String = StandInServer.DEFAULT_ACCOUNT,
    block: suspend StandInScope.() -> Unit,
) = runBlocking {
    val server = StandInServer().start(0)
    val baseUrl = "http://127.0.0.1:${server.engine.resolvedConnectors().first().port}"
    try {
        CloudApiClient(
            baseUrl, UUID.fromString(accountId), StandInServer.DEFAULT_USERNAME, password,
            CloudApiClient.ClientConfig(CIO), ignoreMissingResources = ignoreMissingResources,
        ).use { StandInScope(it, baseUrl).block() }
    } finally {
        server.stop(0, 0)
    }
}

class StandInScope(val client: CloudApiClient, private val baseUrl: String) {
    /** Stores [json] at [path] below the account with a plain HTTP POST, for groups whose calls only read. */
    suspend fun store(path: String, json: String): String = HttpClient(CIO).use {
        it.post("$baseUrl/accounts/${StandInServer.DEFAULT_ACCOUNT}/$path") {
            basicAuth(StandInServer.DEFAULT_USERNAME, StandInServer.DEFAULT_PASSWORD)
            setBody(json)
        }.bodyAsText()
    }
}
