/*
 * Adds contacts and lists them through the contacts service, wrapping each outcome in a Result.
 * Each public suspend method switches to the IO dispatcher and calls the service. It then passes
 * the Retrofit response to a private checker, which requires both HTTP success and a business code
 * of 200. The two checkers differ in the type they handle and in how they build messages:
 * handleResponse passes on the backend's msg, while handleListResponse always reports a fixed text.
 */
package com.example.initiateaphonecallapp.data.repository

import com.example.initiateaphonecallapp.data.model.ApiContactsRequest
import com.example.initiateaphonecallapp.data.model.ApiContactsResponse
import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.network.ApiContactsService
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class ContactsRepository {
    private val apiContactsService: ApiContactsService = RetrofitClient.apiContactsService

    suspend fun addContact(name: String, phone: String): Result<ApiContactsResponse> =
        withContext(Dispatchers.IO) {
            // Exceptions thrown while building the request, calling the service or checking the
            // response all turn into a failure prefixed with "添加联系人失败: ".
            try {
                // 构建请求对象
                val request = ApiContactsRequest(name = name, phone = phone)
                // 调用接口
                val response = apiContactsService.addContact(request)
                // 处理响应
                handleResponse(response)
            } catch (e: Exception) {
                // 捕获网络异常
                Result.failure(Exception("添加联系人失败: ${e.message}"))
            }
        }

    /**
     * 处理 Retrofit 响应
     */
    private fun handleResponse(response: Response<ApiContactsResponse>): Result<ApiContactsResponse> {
        // On success the whole response body is returned, not only the new contact's fields, so
        // callers read code and msg from it as well.
        return if (response.isSuccessful) {
            val apiResponse = response.body()
            // 判断业务状态码（200 为成功）
            if (apiResponse?.code == 200) {
                Result.success(apiResponse)
            } else {
                // 业务失败：返回后端错误信息
                val errorMsg = apiResponse?.msg ?: "未知错误"
                // When the body is null, or msg is null, the fallback text is used instead.
                Result.failure(Exception(errorMsg))
            }
        } else {
            // HTTP 错误（如 404、500）
            Result.failure(Exception("网络错误: ${response.code()} ${response.message()}"))
        }
    }

    /**
     * Returns the full ApiResponse wrapper rather than the bare list, so callers must unwrap data
     * themselves, and data may still be null.
     */
    suspend fun listContacts(): Result<ApiResponse<List<ApiContactsRequest>>> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiContactsService.listContacts()
                // 校验 HTTP 状态 & 业务状态
                handleListResponse(response)

            } catch (e: Exception) {
                // The message only gets a single leading space, so a timeout reads " timeout", and
                // an exception with no message reads " null".
                Result.failure(Exception(" ${e.message}"))
            }
        }

    /**
     * 专门处理 ApiResponse<List<ApiContactsRequest>> 类型的响应
     */
    private fun handleListResponse(response: Response<ApiResponse<List<ApiContactsRequest>>>): Result<ApiResponse<List<ApiContactsRequest>>> {
        return if (response.isSuccessful) {
            val apiResponse = response.body()
            // 校验业务状态码（200 为成功）
            if (apiResponse?.code == 200) {
                Result.success(apiResponse) // 返回整个 ApiResponse
            } else {
                // Any non-200 code, and a null body, gives this same fixed text, because the
                // backend's message is not read here.
                Result.failure(Exception( "未知错误"))
            }
        } else {
            Result.failure(Exception("网络错误: ${response.code()} ${response.message()}"))
        }
    }
}
