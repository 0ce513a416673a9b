package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.ReportFile
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

class ReportFilesApi(
	private val httpClient: HttpClient,
	private val koronaAccountId: String,
	private val baseUrl: String,
) : CloudApi {

	/**
	 * Parameter group for getReportFiles operation
	 */
	data class GetReportFilesParameter(
		/** The page to fetch */
		var page: Int? = null,
		/** The number of items per page */
		var size: Int? = null,
		/** A comma separated list of fields to sort by */
		var sort: String? = null,
		/** A valid database revision */
		var revision: Long? = null,
		/** Whether to include deleted objects in the result */
		var includeDeleted: Boolean? = null,
		/** Number to search for */
		var number: String? = null
	)

	/**
	 * Returns all report files associated with the account and matching the given criteria
	 * @param parameterConfiguration This parameter can be used to configure optional parameters. Use like this: getReportFiles({ //Set the optional parameters like this it.optionalParameter = value })
	 * @return ResultList&lt;ReportFile&gt;, or null if the status is not OK
	 */
	suspend fun getReportFiles(parameterConfiguration: GetReportFilesParameter.() -> Unit = {}): ResultList<ReportFile>? {
		val param = GetReportFilesParameter()
		// The configuration lambda must run before the request is built, because the request block
		// reads the fields it sets.
		parameterConfiguration(param)

		val path = "/accounts/{koronaAccountId}/reportFiles"
		val url = baseUrl + path.replace("{koronaAccountId}", koronaAccountId)
		val response = httpClient.request {
			method = HttpMethod.Get
			url(url)
			// Ktor's parameter() skips null values, so any option left unset is left out of the
			// query string instead of being sent empty.
			parameter("page", param.page)
			parameter("size", param.size)
			parameter("sort", param.sort)
			parameter("revision", param.revision)
			parameter("includeDeleted", param.includeDeleted)
			parameter("number", param.number)
		}

		// Only 200 counts as success here. Any other status, including other 2xx codes, returns
		// null instead of throwing, unlike the other calls in this class.
		return when (response.status) {
			HttpStatusCode.OK -> response.body<ResultList<ReportFile>?>()
			else -> null
		}
	}

	/**
	 * Parameter group for addReportFiles operation
	 */
	data class AddReportFilesParameter(
		@Deprecated("")
		var upsert: Boolean? = null,
		var writeMode: WriteModeEnum? = null
	)

	/**
	 * Enumeration of addReportFiles.writeMode
	 */
	enum class WriteModeEnum {
		DEFAULT,
		ADD_OR_UPDATE,
		ADD_OR_REPLACE
	}

	/**
	 * Adds a list of report files to the account
	 * @param requestBody The list of report files to be added
	 * @param parameterConfiguration This parameter can be used to configure optional parameters. Use like this: addReportFiles(listOf(someReportFile), { //Set the optional parameters like this it.optionalParameter = value })
	 * @return List&lt;AddOrUpdateResult&gt;
	 */
	suspend fun addReportFiles(requestBody: List<ReportFile>, parameterConfiguration: AddReportFilesParameter.() -> Unit = {}): List<AddOrUpdateResult> {
		val param = AddReportFilesParameter()
		parameterConfiguration(param)

		val path = "/accounts/{koronaAccountId}/reportFiles"
		val url = baseUrl + path.replace("{koronaAccountId}", koronaAccountId)
		val response = httpClient.request {
			method = HttpMethod.Post
			url(url)
			// The deprecated upsert flag is still sent whenever it is set, so it can go out
			// together with writeMode.
			parameter("upsert", param.upsert)
			// The enum is sent through toString(), so the constant name itself is the query value,
			// e.g. writeMode=ADD_OR_UPDATE.
			parameter("writeMode", param.writeMode)
			setBody(requestBody)
		}

		// For any status other than 200, the response body is read as text and carried in the
		// exception along with the status.
		return when (response.status) {
			HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
			else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		}
	}

	/**
	 * Updates a list of report files in the account
	 * @param requestBody The list of report files to be updated
	 * @return List&lt;AddOrUpdateResult&gt;
	 */
	suspend fun updateReportFiles(requestBody: List<ReportFile>): List<AddOrUpdateResult> {

		val path = "/accounts/{koronaAccountId}/reportFiles"
		val url = baseUrl + path.replace("{koronaAccountId}", koronaAccountId)
		val response = httpClient.request {
			method = HttpMethod.Patch
			url(url)
			setBody(requestBody)
		}

		return when (response.status) {
			HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
			else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		}
	}

	/**
	 * Deletes a list of report files in the account
	 * @param requestBody The list of report files to be deleted
	 * @return List&lt;AddOrUpdateResult&gt;
	 */
	suspend fun deleteReportFiles(requestBody: List<ReportFile>): List<AddOrUpdateResult> {

		val path = "/accounts/{koronaAccountId}/reportFiles"
		val url = baseUrl + path.replace("{koronaAccountId}", koronaAccountId)
		val response = httpClient.request {
			method = HttpMethod.Delete
			url(url)
			setBody(requestBody)
		}

		return when (response.status) {
			HttpStatusCode.OK -> response.body<List<AddOrUpdateResult>>()
			else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		}
	}

	/**
	 * Returns the report file with the sent id
	 * @param reportFileId The unique id for the resource
	 * @return ReportFile
	 */
	suspend fun getReportFile(reportFileId: String): ReportFile {

		// This builds the same path as the list calls by string templates, with the report file id
		// added as one more segment.
		val url = "$baseUrl/accounts/$koronaAccountId/reportFiles/$reportFileId"
		val response = httpClient.request {
			method = HttpMethod.Get
			url(url)
		}

		return when (response.status) {
			HttpStatusCode.OK -> response.body<ReportFile>()
			else -> throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		}
	}

	/**
	 * Updates the report file with the sent id
	 * 
	 * @param reportFileId The unique id for the resource
	 * @param requestBody The object to be modified
	 * @return Unit
	 */
	suspend fun updateReportFile(reportFileId: String, requestBody: ReportFile) {
		val url = "$baseUrl/accounts/$koronaAccountId/reportFiles/$reportFileId"
		val response = httpClient.request {
			method = HttpMethod.Patch
			url(url)
			setBody(requestBody)
		}
		if (!response.status.isSuccess())
		    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
	}

	/**
	 * Deletes the report file with the sent id
	 * @param reportFileId The unique id for the resource
	 * @return Unit
	 */
	suspend fun deleteReportFile(reportFileId: String) {
		val url = "$baseUrl/accounts/$koronaAccountId/reportFiles/$reportFileId"
		val response = httpClient.request {
			method = HttpMethod.Delete
			url(url)
		}
		if (!response.status.isSuccess())
		    throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
	}
}
