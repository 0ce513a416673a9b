package cloud.cysatec.client

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.Product
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpStatusCode
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlinx.coroutines.runBlocking

class CloudApiClientTest {

    @Test
    fun `connects with basic credentials, caches each API group and closes`() = withStandIn {
        val id = client.products.addProducts(listOf(Product())).single().id!!
        assertEquals(id, client.products.getProduct(id).id)
        // The same group asked for twice must be the very same object, so each group is built once
        // per client.
        assertSame(client.products, client.products)
        client.close()
        assertFailsWith<Exception> { client.products.getProduct(id) }
    }

    @Test
    fun `wrong credentials, another account and a missing resource throw with their status`() {
        withStandIn(password = "wrong") {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.Unauthorized, e.responseCode)
            assertEquals("Invalid or no authentication provided.", e.message)
        }
        withStandIn(accountId = "00000000-0000-0000-0000-000000000002") {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.Forbidden, e.responseCode)
        }
        withStandIn {
            val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
            assertEquals(HttpStatusCode.NotFound, e.responseCode)
            assertEquals("The requested resource could not be found.", e.message)
        }
    }

    @Test
    fun `every status outside 2xx throws with its own message and the body`() = runBlocking {
        // 400 and 500 share one message, and 418, which has none of its own, gets the generic one
        // for unexpected codes.
        val messages = mapOf(
            400 to "An error has occurred while executing your request",
            401 to "Invalid or no authentication provided.",
            403 to "The authenticated user does not have access to the requested resource.",
            404 to "The requested resource could not be found.",
            405 to "The method is not allowed on this route.",
            429 to "The limit of API calls allowed has been exceeded.",
            500 to "An error has occurred while executing your request",
            418 to "Received an unexpected response code.",
        )
        for ((code, message) in messages) {
            // The config is typed with the general engine config, so the engine block casts to
            // MockEngineConfig to add a handler that answers every request with the status under
            // test.
            val config = CloudApiClient.ClientConfig<HttpClientEngineConfig>(MockEngine) {
                engine { (this as MockEngineConfig).addHandler { respond("detail $code", HttpStatusCode.fromValue(code)) } }
            }
            CloudApiClient("http://127.0.0.1", UUID.randomUUID(), "user", "secret", config).use { client ->
                val e = assertFailsWith<ApiClientException> { client.products.getProduct("x") }
                assertEquals(message, e.message)
                assertEquals(code, e.responseCode.value)
                assertEquals("detail $code", e.responseBody)
            }
        }
    }

    @Test
    fun `without the validator a list call answers null on a non-200 and a get throws`() = withStandIn {
        val plain = CloudApiClient(client.baseUrl, client.accountId, "user", "secret", CloudApiClient.ClientConfig(CIO), HttpClient(CIO))
        plain.use {
            // A list call answers null on a non-200 instead of throwing, while the get below still
            // throws with the status.
            assertNull(it.products.getProducts())
            assertEquals(HttpStatusCode.Unauthorized, assertFailsWith<ApiClientException> { it.products.getProduct("x") }.responseCode)
        }
    }

    @Test
    fun `ignoreMissingResources lets a 404 through to the call`() = withStandIn(ignoreMissingResources = true) {
        // The validator lets the 404 pass, so it is the call's own status check that throws.
        assertEquals("Api returned 404", assertFailsWith<ApiClientException> { client.products.getProduct("missing") }.message)
    }
}
