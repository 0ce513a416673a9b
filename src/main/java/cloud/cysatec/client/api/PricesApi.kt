package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Price
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

/**
 *  API Client für prices
 *
 * @param httpClient API Client Objekt mit dem konfigurierten HttpClient
 * @property koronaAccountId Korona Account ID unter der die Methoden ausgeführt werden
 */
class PricesApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) :
    CloudApi {


    /**
     * Mutable holder for the optional query filters of getPrices. A null field means the filter is
     * not sent.
     */
    data class GetPricesParameter(
        /**
         * Seitennummer für Pagination
         */
        var page: kotlin.Int? = null,
        /**
         * Anzahl der Einträge pro Seite für Pagination
         */
        var size: kotlin.Int? = null,
        /**
         * Sortierung der Ergebnisse.
         */
        var sort: kotlin.String? = null,
        /**
         * Revision der angeforderten Entitäten.
         */
        var revision: kotlin.Long? = null,
        /**
         * Inklusive gelöschte Entitäten.
         */
        var includeDeleted: kotlin.Boolean? = null,
        /**
         * Filtern nach der Nummer des Preises.
         */
        var number: kotlin.String? = null,
        /**
         * Filtern nach dem minimalen 'validFrom' Datum.
         */
        var minValidFrom: java.time.OffsetDateTime? = null,
        /**
         * Filtern nach der Preisgruppe, der der Preis zugeordnet ist.
         */
        var priceGroup: kotlin.String? = null,
        /**
         * Filtern nach der Organisationseinheit, der der Preis zugeordnet ist.
         */
        var organizationalUnit: kotlin.String? = null
    )

    /**
     * Rückgabe einer Liste von Preisen.
     *
     * @param parameterConfiguration Konfigurationsfunktion für die optionalen Paramter
     * @return Eine Paginierte Liste von Preisinstanzen, oder null wenn die Api nicht mit OK antwortet
     */


    suspend fun getPrices(parameterConfiguration: GetPricesParameter.() -> Unit = {}): ResultList<Price>? {
        // All fields start as null, and the caller's lambda sets only the ones it needs on this
        // fresh instance before the request is built.
        val parameters = GetPricesParameter().apply {
            parameterConfiguration.invoke(this)
        }

        val _url = baseUrl + "/accounts/" + koronaAccountId + "/prices"
        val _response = httpClient.get {
            url(_url)
            // Ktor's parameter() skips null values, so any field left unset in the configuration
            // is left out of the query string entirely.
            parameter("page", parameters.page)
            parameter("size", parameters.size)
            parameter("sort", parameters.sort)
            parameter("revision", parameters.revision)
            parameter("includeDeleted", parameters.includeDeleted)
            parameter("number", parameters.number)
            // The value is sent through toString(), which gives the ISO-8601 form with offset, for
            // example 2024-01-01T00:00+01:00.
            parameter("minValidFrom", parameters.minValidFrom)
            parameter("priceGroup", parameters.priceGroup)
            parameter("organizationalUnit", parameters.organizationalUnit)

        }

        // Only status 200 yields a list. Every other status, including other 2xx codes, returns
        // null instead of throwing, so callers cannot tell an error from an empty result by the
        // return value alone.
        return when (_response.status) {
            HttpStatusCode.OK -> {
                _response.body<ResultList<Price>?>()
            }

            else -> null
        }
    }

    /**
     * Eine oder mehrere neue Preisdaten in einem Array anlegen
     *
     * @param requestBody Liste der anzulegenden Preise
     * @param parameterConfiguration Konfigurationsfunktion für die optionalen Paramter
     * @return Ergebnis der Massenoperation als Liste von Erfolgs- oder Fehlerobjekten.
     */


    suspend fun addPrices(
        requestBody: List<Price>,
        parameterConfiguration: AddPricesParameter.() -> Unit = {}
    ): List<AddOrUpdateResult> {
        val parameters = AddPricesParameter().apply {
            parameterConfiguration.invoke(this)
        }

        val _url = baseUrl + "/accounts/" + koronaAccountId + "/prices"
        val _response = httpClient.post {
            url(_url)
            // Both query values are left out when null. upsert is deprecated in favour of
            // writeMode.
            parameter("upsert", parameters.upsert)
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }

        // A status other than 200 throws ApiClientException with the status and the raw response
        // text. A 200 response is parsed as one result entry per submitted price, so some entries
        // may still report failures.
        return when (_response.status) {
            HttpStatusCode.OK -> {
                _response.body<List<AddOrUpdateResult>>()
            }

            else -> throw ApiClientException(
                "Api returned ${_response.status.value}",
                _response.status,
                _response.bodyAsText()
            )
        }
    }

    /**
     * Eine oder mehrere Preisdaten in einem Array aktualisieren.
     *
     * @param requestBody Liste der zu aktualisierenden Preise
     * @return Ergebnis der Massenoperation als Liste von Erfolgs- oder Fehlerobjekten.
     */


    suspend fun updatePrices(requestBody: List<Price>): List<AddOrUpdateResult> {
        // This uses the same collection URL as the list and create calls, so only the HTTP method
        // decides the operation.
        val _url = baseUrl + "/accounts/" + koronaAccountId + "/prices"
        val _response = httpClient.patch {
            url(_url)
            setBody(requestBody)
        }

        return when (_response.status) {
            HttpStatusCode.OK -> {
                _response.body<List<AddOrUpdateResult>>()
            }

            else -> throw ApiClientException(
                "Api returned ${_response.status.value}",
                _response.status,
                _response.bodyAsText()
            )
        }
    }

    /**
     * Einen oder mehrere Preisdaten in einem Array löschen.
     *
     * @param requestBody Liste der zu löschenden Preise
     * @return Ergebnis der Massenoperation als Liste von Erfolgs- oder Fehlerobjekten.
     */


    suspend fun deletePrices(requestBody: List<Price>): List<AddOrUpdateResult> {
        val _url = baseUrl + "/accounts/" + koronaAccountId + "/prices"
        val _response = httpClient.delete {
            url(_url)
            // The prices to delete go in the body of the DELETE request, not in the URL.
            setBody(requestBody)
        }

        return when (_response.status) {
            HttpStatusCode.OK -> {
                _response.body<List<AddOrUpdateResult>>()
            }

            else -> throw ApiClientException(
                "Api returned ${_response.status.value}",
                _response.status,
                _response.bodyAsText()
            )
        }
    }

    /**
     * Optional query values for addPrices. A null field means it is not sent.
     */
    data class AddPricesParameter(
        /**
         * Wenn gesetzt, dann wird ein bereits existierender Preis mit dem angegebenen Wert in der Nummer-Property geupdated.
         */
        @Deprecated(message = "")
        var upsert: kotlin.Boolean? = null,
        /**
         * Bestimmt den Schreibmodus für die importierten Daten.
         */
        var writeMode: WriteModeEnum? = null
    )

    /**
     * Bestimmt den Schreibmodus für die importierten Daten.
     *
     * Values: DEFAULT,ADD_OR_UPDATE,ADD_OR_REPLACE
     */
    enum class WriteModeEnum {
        DEFAULT,
        ADD_OR_UPDATE,
        ADD_OR_REPLACE
    }


    /**
     * Einen bestimmten Preis zurückgeben.
     *
     * @param priceId ID des Objekts das benutzt werden soll.
     * @return Preisobjekt
     */


    suspend fun getPrice(
        priceId: kotlin.String
    ): Price {
        // The ID is appended as-is as the last path segment.
        val _url = baseUrl + "/accounts/" + koronaAccountId + "/prices/" + priceId
        val _response = httpClient.get {
            url(_url)
        }

        // Unlike getPrices, a non-200 status throws here rather than returning null, because the
        // return type is non-nullable.
        return when (_response.status) {
            HttpStatusCode.OK -> {
                _response.body<Price>()
            }

            else -> throw ApiClientException(
                "Api returned ${_response.status.value}",
                _response.status,
                _response.bodyAsText()
            )
        }
    }


}
