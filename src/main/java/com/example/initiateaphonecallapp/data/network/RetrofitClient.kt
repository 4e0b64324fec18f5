/*
 * Builds the Retrofit services on one OkHttp client that puts TokenManager's token on every request.
 * baseUrl is the backend's address: by default this machine (stubs/ holds the backend stand-in); set
 * it before the first service is used to point elsewhere. webSocketUrl follows it.
 */
package com.example.initiateaphonecallapp.data.network

import com.example.initiateaphonecallapp.manager.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    var baseUrl: String = System.getProperty("crm.baseUrl") ?: "http://127.0.0.1:8080/"
    val webSocketUrl: String get() = baseUrl.replaceFirst("http", "ws") + "websocket"

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = TokenManager.getToken()
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val loginApiService: LoginApiService by lazy { retrofit.create(LoginApiService::class.java) }
    val apiCallLogService: ApiCallLogService by lazy { retrofit.create(ApiCallLogService::class.java) }
    val apiContactsService: ApiContactsService by lazy { retrofit.create(ApiContactsService::class.java) }
    val pipelineService: PipelineService by lazy { retrofit.create(PipelineService::class.java) }
}
