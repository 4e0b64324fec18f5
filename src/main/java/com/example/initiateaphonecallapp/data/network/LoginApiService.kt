/*
 * The backend's account endpoints: password login, SMS code, SMS login and the signed-in user's info.
 */
package com.example.initiateaphonecallapp.data.network

import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.ApigetInfoResponse
import com.example.initiateaphonecallapp.data.model.GetCodeRequest
import com.example.initiateaphonecallapp.data.model.LoginResponse
import com.example.initiateaphonecallapp.data.model.LoginSmsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginApiService {
    /**
     * The map is serialised by Gson as a flat JSON object; AuthRepository.login fills it with the
     * keys username and password.
     */
    @POST("login")
    suspend fun login(@Body request: Map<String, String>): Response<LoginResponse>

    /**
     * The body's data is left untyped; AuthRepository.getCode treats any body code other than 200
     * as a failure, even when HTTP succeeded.
     */
    @POST("sms/code")
    suspend fun getCode(@Body request: GetCodeRequest): Response<ApiResponse<Any?>>

    @POST("sms/login")
    suspend fun loginSms(@Body request: LoginSmsRequest): Response<LoginResponse>

    /**
     * The request has no body, so the caller is identified only by the Bearer header that
     * RetrofitClient's interceptor adds when TokenManager holds a token.
     */
    @GET("getInfo")
    suspend fun getInfo(): Response<ApigetInfoResponse>
}
