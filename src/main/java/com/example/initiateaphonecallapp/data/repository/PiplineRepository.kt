/*
 * Fetches the pipeline list through Retrofit on the IO dispatcher and converts the outcome into a
 * Kotlin Result: getPipelines catches thrown errors, and handleResponse maps the HTTP status and
 * the wrapped body code.
 */
package com.example.initiateaphonecallapp.data.repository

import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.PipelineResponse
import com.example.initiateaphonecallapp.data.network.PipelineService
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class PiplineRepository {
    private val pipelineService: PipelineService = RetrofitClient.pipelineService
    suspend fun getPipelines(): Result<List<PipelineResponse>> {
        return withContext(Dispatchers.IO) {
            try {
                // Exceptions from this call become a failure that carries their message.
                val response = pipelineService.getPiplines()
                handleResponse(response)
            } catch (e: Exception) {
                Result.failure(Exception("网络请求失败: ${e.message}"))
            }
        }
    }

    private fun handleResponse(response: Response<ApiResponse<List<PipelineResponse>>?>): Result<List<PipelineResponse>> {
        return if (response.isSuccessful) {
            val apiResponse = response.body()
            when {
                // Success needs both a 2xx status and body code 200; a null body or any other code
                // fails with the body's message if present.
                apiResponse?.code == 200 -> Result.success(apiResponse.data)
                else -> Result.failure(
                    Exception(
                        apiResponse?.message ?: "未知错误"
                    )
                )
            }
        } else {
            // For example, HTTP 404 yields a failure built from that code and its reason phrase.
            Result.failure(Exception("网络错误: ${response.code()} ${response.message()}"))
        }
    }
}
