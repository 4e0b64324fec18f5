/*
 * Signs the user in against the backend: password login, SMS code request and SMS login. A Result
 * fails on a network error or a non-2xx HTTP status; a body whose own code is not 200 is handed on
 * for the view model to show its msg.
 */
package com.example.initiateaphonecallapp.data.repository

import com.example.initiateaphonecallapp.data.model.ApiResponse
import com.example.initiateaphonecallapp.data.model.GetCodeRequest
import com.example.initiateaphonecallapp.data.model.LoginResponse
import com.example.initiateaphonecallapp.data.model.LoginSmsRequest
import com.example.initiateaphonecallapp.data.network.LoginApiService
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class AuthRepository {
    private val loginApiService: LoginApiService = RetrofitClient.loginApiService

    suspend fun login(username: String, password: String): Result<LoginResponse> =
        call { loginApiService.login(mapOf("username" to username, "password" to password)) }

    suspend fun loginSms(phone: String, code: String): Result<LoginResponse> =
        call { loginApiService.loginSms(LoginSmsRequest(phone = phone, code = code)) }

    // The code is sent by SMS, so success needs the body's code 200 as well.
    suspend fun getCode(phone: String): Result<ApiResponse<Any?>> =
        call { loginApiService.getCode(GetCodeRequest(phone = phone)) }.mapCatching {
            if (it.code != 200) throw Exception(it.message ?: "验证码发送失败")
            it
        }

    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                val response = request()
                val body = response.body()
                if (response.isSuccessful && body != null) Result.success(body)
                else Result.failure(Exception("请求失败: ${response.code()}"))
            } catch (e: Exception) {
                Result.failure(Exception("网络请求失败: ${e.message}"))
            }
        }
}
