/*
 * Fetches call records from the backend and turns every outcome into a Result of CallRecord
 * objects. getCallLogs runs the request on the IO dispatcher, and handleResponse then checks the
 * HTTP status, then the body's business code, then maps the ApiCallRecord list. Any exception
 * thrown inside the try comes back as a failure instead of propagating to the caller.
 */
package com.example.initiateaphonecallapp.data.repository

import com.example.initiateaphonecallapp.data.model.ApiCallRecord
import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.CallRecord
import com.example.initiateaphonecallapp.data.model.CallRecordRequest
import com.example.initiateaphonecallapp.data.model.toCallRecords
import com.example.initiateaphonecallapp.data.network.ApiCallLogService
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.text.ParseException

class CallLogRepository {
    /**
     * Read once when the repository is built, so every call on this instance uses the same service
     * object.
     */
    private val apiCallLogService: ApiCallLogService = RetrofitClient.apiCallLogService

    suspend fun getCallLogs(request: CallRecordRequest): Result<List<CallRecord>> =
        withContext(Dispatchers.IO) {
            // Exceptions from the call or from handleResponse end up here; an error message of
            // "timeout", for example, becomes "网络请求失败: timeout".
            try {
                // 调用接口
                val response = apiCallLogService.callLog(request)
                // 处理响应
                handleResponse(response)
            } catch (e: Exception) {
                // 捕获网络异常（如无网络、超时等）
                Result.failure(Exception("网络请求失败: ${e.message}"))
            }
        }

    @Throws(ParseException::class)
    private fun handleResponse(
        response: Response<ApiResponse<List<ApiCallRecord>>>
    ): Result<List<CallRecord>> {
        // There are three outcomes: HTTP failure, HTTP success with a non-200 business code, or
        // success with mapped records.
        return if (response.isSuccessful) {
            val apiResponss = response.body()

            // 判断业务状态码 (200 为成功)
            if (apiResponss?.code == 200) {
                // 成功：1、将 ApiCallRecord 数据转换为 CallRecord
                // 2、apiResponse.data 可能为 null，需做安全处理
                val apiRecords = apiResponss.data
                // A code of 200 with null data still counts as success and yields an empty list,
                // so callers cannot tell "no records" apart from "no data field".
                val records = apiRecords?.toCallRecords() ?: emptyList()
                Result.success(records)
            } else {
                // 业务失败：返回后端错误信息
                val errorMsg = apiResponss?.message ?: "未知错误"
                // A null body makes the code check false, so it lands here with "未知错误" as the
                // message.
                Result.failure(Exception(errorMsg))
            }
        } else {
            // HTTP 错误（如 404、500）
            Result.failure(Exception("网络错误: ${response.code()} ${response.message()}"))
        }
    }
}
