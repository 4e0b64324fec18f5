/*
 * The backend's call records: list those of a time range, and upload one.
 */
package com.example.initiateaphonecallapp.data.network

import com.example.initiateaphonecallapp.data.model.ApiCallRecord
import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.CallRecordRequest
import com.example.initiateaphonecallapp.data.model.CallRecordUploadRequest
import com.example.initiateaphonecallapp.data.model.CallRecordUploadResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The Response wrapper is returned rather than the bare body, so callers can read the HTTP status
 * before touching the ApiResponse inside it.
 */
interface ApiCallLogService {
    /**
     * Posts the CallRecordRequest as the JSON body; the records come back as a list inside
     * ApiResponse.
     */
    @POST("callLog/list")
    suspend fun callLog(@Body request: CallRecordRequest): Response<ApiResponse<List<ApiCallRecord>>>

    /**
     * CallRecordManager calls this from its IO scope and only logs the status code and the body's
     * message.
     */
    @POST("callLog")
    suspend fun upload(@Body request: CallRecordUploadRequest): Response<CallRecordUploadResponse>
}
