/*
 * The backend's pipeline list: the customers to call.
 */
package com.example.initiateaphonecallapp.data.network

import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.PipelineResponse
import retrofit2.Response
import retrofit2.http.GET

interface PipelineService {
    @GET("pipelines")
    suspend fun getPiplines(): Response<ApiResponse<List<PipelineResponse>>?>
}
