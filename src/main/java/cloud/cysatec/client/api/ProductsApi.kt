/*
 * Wraps a REST product resource for one account, turning Kotlin calls into Ktor requests against
 * paths built from baseUrl and koronaAccountId. Each method that takes options creates a fresh
 * parameter object, applies the caller's builder lambda to it, and copies its fields into query
 * parameters. Request bodies are handed to setBody, and responses are decoded with body(). The two
 * paged reads return null when the status is not 200. Every other method throws ApiClientException
 * carrying the status and raw response text.
 */
package cloud.cysatec.client.api

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.AddOrUpdateResult
import cloud.cysatec.model.Product
import cloud.cysatec.model.ProductStock
import cloud.cysatec.model.ResultList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/**
 * The HttpClient and account id are shared by all calls, so every request targets the same account
 * under baseUrl.
 */
class ProductsApi(private val httpClient: HttpClient, private val koronaAccountId: String, private val baseUrl: String) : CloudApi {
	/**
	 * Ktor's parameter skips null values, so only fields the lambda sets are sent; for example,
	 * getProducts { page = 2; size = 50 } adds just page=2&size=50.
	 */
	suspend fun getProducts(parameterConfiguration: GetProductsParameter.() -> Unit = {}): ResultList<Product>? {
		val parameter = GetProductsParameter().apply(parameterConfiguration)
		val response: HttpResponse = this.httpClient.get("${baseUrl}/accounts/${koronaAccountId}/products") {
			parameter(key = "page", value = parameter.page)
			parameter(key = "size", value = parameter.size)
			parameter(key = "sort", value = parameter.sort)
			parameter(key = "revision", value = parameter.revision)
			parameter(key = "includeDeleted", value = parameter.includeDeleted)
			parameter(key = "productCodes", value = parameter.productCodes)
			parameter(key = "commodityGroup", value = parameter.commodityGroup)
			parameter(key = "assortment", value = parameter.assortment)
			parameter(key = "tag", value = parameter.tag)
			parameter(key = "number", value = parameter.number)
			parameter(key = "name", value = parameter.name)
			parameter(key = "omitPageCounts", value = parameter.omitPageCounts)
		}
		// Any status other than exactly 200, including another 2xx, gives null instead of an
		// exception, so callers must treat null as a failed read.
		if (response.status != HttpStatusCode.OK) return null
		return response.body<ResultList<Product>?>()
	}

	/**
	 * Sends the product list as the POST body with the chosen write flags and returns one
	 * AddOrUpdateResult list decoded from the reply.
	 */
	suspend fun addProducts(requestBody: List<Product>, parameterConfiguration: AddProductsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
		val parameter = AddProductsParameter().apply(parameterConfiguration)
		val response: HttpResponse = this.httpClient.post("${baseUrl}/accounts/${koronaAccountId}/products") {
			parameter(key = "upsert", value = parameter.upsert)
			parameter(key = "mergeListItems", value = parameter.mergeListItems)
			parameter(key = "mergeTags", value = parameter.mergeTags)
			parameter(key = "writeMode", value = parameter.writeMode)
			setBody(requestBody)
		}
		// The body is read as text before throwing so the exception keeps the server's error
		// detail alongside the status.
		if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		return response.body<List<AddOrUpdateResult>>()
	}

	/**
	 * Same flow as addProducts but as a PATCH on the collection, with only the merge flags as
	 * options.
	 */
	suspend fun updateProducts(requestBody: List<Product>, parameterConfiguration: UpdateProductsParameter.() -> Unit = {}): List<AddOrUpdateResult> {
		val parameter = UpdateProductsParameter().apply(parameterConfiguration)
		val response: HttpResponse = this.httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/products") {
			parameter(key = "mergeListItems", value = parameter.mergeListItems)
			parameter(key = "mergeTags", value = parameter.mergeTags)
			setBody(requestBody)
		}
		if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		return response.body<List<AddOrUpdateResult>>()
	}

	/**
	 * Sends a DELETE that carries the product list as its body and returns the decoded results.
	 */
	suspend fun deleteProducts(requestBody: List<Product>): List<AddOrUpdateResult> {
		val response: HttpResponse = this.httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/products") {
			setBody(requestBody)
		}
		if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		return response.body<List<AddOrUpdateResult>>()
	}

	/**
	 * Fetches a single product by id and throws on any status other than 200.
	 */
	suspend fun getProduct(productId: String): Product {
		val response: HttpResponse = this.httpClient.get("${baseUrl}/accounts/${koronaAccountId}/products/${productId}")
		if (response.status != HttpStatusCode.OK) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
		return response.body<Product>()
	}

	/**
	 * Nothing is decoded from the reply, so any 2xx status counts as success, unlike the list
	 * methods, which need exactly 200.
	 */
	suspend fun updateProduct(productId: String, requestBody: Product, parameterConfiguration: UpdateProductParameter.() -> Unit = {}) {
		val parameter = UpdateProductParameter().apply(parameterConfiguration)
		val response: HttpResponse = this.httpClient.patch("${baseUrl}/accounts/${koronaAccountId}/products/${productId}") {
			parameter(key = "mergeListItems", value = parameter.mergeListItems)
			parameter(key = "mergeTags", value = parameter.mergeTags)
			setBody(requestBody)
		}
		if (!response.status.isSuccess()) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
	}

	/**
	 * Deletes one product by id; any 2xx status is accepted and there is no return value.
	 */
	suspend fun deleteProduct(productId: String) {
		val response: HttpResponse = this.httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/products/${productId}")
		if (!response.status.isSuccess()) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
	}

	/**
	 * Uses the same paging options as getProducts, and likewise returns null instead of throwing
	 * on any status other than 200.
	 */
	suspend fun getProductStocks(productId: String, parameterConfiguration: GetProductStocksParameter.() -> Unit = {}): ResultList<ProductStock>? {
		val parameter = GetProductStocksParameter().apply(parameterConfiguration)
		val response: HttpResponse = this.httpClient.get("${baseUrl}/accounts/${koronaAccountId}/products/${productId}/stocks") {
			parameter(key = "page", value = parameter.page)
			parameter(key = "size", value = parameter.size)
			parameter(key = "sort", value = parameter.sort)
			parameter(key = "revision", value = parameter.revision)
		}
		if (response.status != HttpStatusCode.OK) return null
		return response.body<ResultList<ProductStock>?>()
	}

	/**
	 * Both ids go into the path; success is any 2xx status, with nothing returned.
	 */
	suspend fun removeTagFromProduct(productId: String, tagId: String) {
		val response: HttpResponse = this.httpClient.delete("${baseUrl}/accounts/${koronaAccountId}/products/${productId}/tags/${tagId}")
		if (!response.status.isSuccess()) throw ApiClientException("Api returned ${response.status.value}", response.status, response.bodyAsText())
	}

	/**
	 * Sent as the writeMode query value through toString, so ADD_OR_UPDATE goes over the wire as
	 * the text ADD_OR_UPDATE.
	 */
	enum class WriteModeEnum {
		DEFAULT,
		ADD_OR_UPDATE,
		ADD_OR_REPLACE
	}

	/**
	 * The fields are mutable and default to null so the builder lambda can set only what it needs;
	 * unset fields never reach the query string.
	 */
	data class GetProductsParameter(
		var page: Int? = null,
		var size: Int? = null,
		var sort: String? = null,
		var revision: Long? = null,
		var includeDeleted: Boolean? = null,
		var productCodes: String? = null,
		var commodityGroup: String? = null,
		var assortment: String? = null,
		var tag: String? = null,
		var number: String? = null,
		var name: String? = null,
		var omitPageCounts: Boolean? = null
	)

	/**
	 * upsert is marked deprecated with an empty message, but getProducts-style forwarding in
	 * addProducts still sends it whenever it is non-null.
	 */
	data class AddProductsParameter(@Deprecated("") var upsert: Boolean? = null, var mergeListItems: Boolean? = null, var mergeTags: Boolean? = null, var writeMode: cloud.cysatec.client.api.ProductsApi.WriteModeEnum? = null)
	data class UpdateProductsParameter(var mergeListItems: Boolean? = null, var mergeTags: Boolean? = null)
	data class UpdateProductParameter(var mergeListItems: Boolean? = null, var mergeTags: Boolean? = null)
	/**
	 * Mirrors the paging fields of GetProductsParameter for the stocks sub-resource.
	 */
	data class GetProductStocksParameter(var page: Int? = null, var size: Int? = null, var sort: String? = null, var revision: Long? = null)
}
