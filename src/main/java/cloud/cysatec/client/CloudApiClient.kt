/*
 * Builds and owns one Ktor HTTP client for a single cloud account. The client is set up with JSON
 * content negotiation, basic authentication sent with every request, and a response validator that
 * turns statuses outside 2xx into ApiClientException. Kotlin initializes properties in declaration
 * order, so json must come before httpClient, because getClient installs json into
 * ContentNegotiation. API wrappers get the shared client, account id and base URL through apiData
 * and are cached per class through internalGetApi. Closing this object also closes the HttpClient,
 * including one passed in as customHttpClient.
 */
package cloud.cysatec.client

import cloud.cysatec.client.api.CloudApi
import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.serializer.BigDecimalSerializer
import cloud.cysatec.model.serializer.ByteArrayWrapperSerializer
import cloud.cysatec.model.serializer.EnumSerializers
import cloud.cysatec.model.serializer.LocalDateSerializer
import cloud.cysatec.model.serializer.LocalTimeSerializer
import cloud.cysatec.model.serializer.OffsetDateTimeSerializer
import cloud.cysatec.model.serializer.UUIDSerializer
import cloud.cysatec.model.wrapper.ByteArrayWrapper
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

class CloudApiClient(
    baseUrl: String,
    val accountId: UUID,
    private val username: String,
    private val password: String,
    httpClientConfig: ClientConfig<HttpClientEngineConfig>,
    private val customHttpClient: HttpClient? = null,
    private val ignoreMissingResources: Boolean = false,
) : AutoCloseable {

    val baseUrl: String = baseUrl.trimEnd('/')

    data class ClientConfig<T : HttpClientEngineConfig>(
        val engine: HttpClientEngineFactory<T>,
        val configuration: (HttpClientConfig<T>.() -> Unit)? = null
    )

    /**
     * ignoreUnknownKeys lets responses carry fields the models lack without failing decoding. The
     * module registers serializers for types resolved contextually, plus every enum serializer
     * listed in EnumSerializers.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        serializersModule = SerializersModule {
            contextual(BigDecimal::class, BigDecimalSerializer)
            contextual(LocalDate::class, LocalDateSerializer)
            contextual(LocalTime::class, LocalTimeSerializer)
            contextual(OffsetDateTime::class, OffsetDateTimeSerializer)
            contextual(UUID::class, UUIDSerializer)
            contextual(ByteArrayWrapper::class, ByteArrayWrapperSerializer)
            EnumSerializers.serializers.forEach { (clazz, serializer) ->
                contextual(clazz, serializer)
            }
        }
    }

    /**
     * When customHttpClient is given, httpClientConfig is ignored entirely. None of the JSON,
     * default content type, auth or status validation set up in getClient is applied to that
     * client.
     */
    private val httpClient: HttpClient = getClient(httpClientConfig)
    /**
     * Keyed by the simple class name, not the class itself.
     */
    private val initializedApis = mutableMapOf<String, CloudApi>()

    private fun <T : HttpClientEngineConfig> getClient(config: ClientConfig<T>) = customHttpClient ?: HttpClient(config.engine) {
        install(ContentNegotiation) {
            json(json)
        }
        install(DefaultRequest) {
            contentType(ContentType.Application.Json)
        }
        install(Auth) {
            basic {
                // Returning true sends the credentials up front on every request instead of
                // waiting for a 401 challenge.
                sendWithoutRequest { true }
                credentials {
                    BasicAuthCredentials(
                        username = this@CloudApiClient.username,
                        password = this@CloudApiClient.password
                    )
                }
            }
        }
        HttpResponseValidator {
            // Runs for each response. Every error branch reads the whole body as text into the
            // exception so callers can inspect the server's message.
            validateResponse { response ->
                when (response.status.value) {
                    in 200..299 -> return@validateResponse
                    400 -> throw ApiClientException(
                        message = "An error has occurred while executing your request",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    401 -> throw ApiClientException(
                        message = "Invalid or no authentication provided.",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    403 -> throw ApiClientException(
                        message = "The authenticated user does not have access to the requested resource.",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    // With ignoreMissingResources set, a 404 passes validation like a success, and
                    // the caller receives the response as it is.
                    404 -> {
                        if (ignoreMissingResources) {
                            return@validateResponse
                        } else {
                            throw ApiClientException(
                                message = "The requested resource could not be found.",
                                responseCode = response.status,
                                responseBody = response.bodyAsText()
                            )
                        }
                    }
                    405 -> throw ApiClientException(
                        message = "The method is not allowed on this route.",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    429 -> throw ApiClientException(
                        message = "The limit of API calls allowed has been exceeded.",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    500 -> throw ApiClientException(
                        message = "An error has occurred while executing your request",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                    else -> throw ApiClientException(
                        message = "Received an unexpected response code.",
                        responseCode = response.status,
                        responseBody = response.bodyAsText()
                    )
                }
            }
        }
        // The caller's block runs after the defaults above, so it can add plugins or extend those
        // already installed.
        config.configuration?.invoke(this)
    }

    /**
     * Gives API wrappers the pieces they need without exposing the private client as a property.
     */
    internal fun apiData(): Triple<HttpClient, UUID, String> = Triple(httpClient, accountId, baseUrl)

    override fun close() {
        httpClient.close()
    }

    // API instances are cached by the simple name of their class.
    fun <T: CloudApi> internalGetApi(kClass: KClass<T>, getNew: () -> T): T {
        // On a cache miss getNew runs once and its result is stored. A later call for the same
        // class returns the stored instance and never calls getNew. For a class with no simple
        // name, such as an anonymous one, the lookup misses and the !! throws after getNew has
        // already run. The cast is unchecked.
        return (initializedApis[kClass.simpleName] ?: getNew().also { initializedApis[kClass.simpleName!!] = it }) as T
    }

    /**
     * The reified type supplies T::class, so callers pass only the factory, for example
     * internalGetApi { SomeApi(this) }.
     */
    inline fun <reified T : CloudApi> internalGetApi(noinline getNew: () -> T): T {
        return internalGetApi(T::class, getNew)
    }

}
