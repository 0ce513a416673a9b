/*
 * The README's example: run it against the stand-in server in stubs/ (see the README).
 * Base URL, account id, username and password come from the arguments in that order, else from
 * CLOUD_BASE_URL, CLOUD_ACCOUNT, CLOUD_USERNAME and CLOUD_PASSWORD, else the stand-in's defaults.
 */
import cloud.cysatec.client.CloudApiClient
import cloud.cysatec.client.getAll
import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.client.products
import cloud.cysatec.model.Product
import io.ktor.client.engine.cio.CIO
import java.util.UUID
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/**
 * Runs four calls on one client: add two products, list them all, fetch the first added one, then
 * fetch a random id to show the error path. use closes the client even when a call throws.
 */
fun main(args: Array<String>): Unit = runBlocking {
    // An argument beats its environment variable, which beats the default. For example, with no
    // arguments and CLOUD_USERNAME unset, the username is user.
    fun setting(index: Int, variable: String, default: String) = args.getOrNull(index) ?: System.getenv(variable) ?: default
    CloudApiClient(
        baseUrl = setting(0, "CLOUD_BASE_URL", "http://127.0.0.1:8088"),
        accountId = UUID.fromString(setting(1, "CLOUD_ACCOUNT", "00000000-0000-0000-0000-000000000001")),
        username = setting(2, "CLOUD_USERNAME", "user"),
        password = setting(3, "CLOUD_PASSWORD", "secret"),
        httpClientConfig = CloudApiClient.ClientConfig(CIO),
    ).use { client ->
        val added = client.products.addProducts(listOf(Product(), Product()))
        println("added: ${added.map { it.id }}")

        // The retry block only runs the call once, so nothing is repeated. toList gathers every
        // product the flow emits.
        val all = client.getAll(Product::class, retry = { block -> block() }, includeDeleted = false).toList()
        all.forEach { println("listed: $it") }

        // The !! throws if the first added product came back without an id.
        println("fetched: ${client.products.getProduct(added.first().id!!)}")

        // A fresh random UUID should match no product, so this call ends in ApiClientException,
        // whose code, message and body are printed.
        try {
            client.products.getProduct(UUID.randomUUID().toString())
        } catch (e: ApiClientException) {
            println("error: ${e.responseCode} ${e.message} ${e.responseBody}")
        }
    }
}
