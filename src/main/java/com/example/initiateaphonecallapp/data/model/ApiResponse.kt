package com.example.initiateaphonecallapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 通用API响应结构
 */
data class ApiResponse<T>(
    @SerializedName("msg")
    val message: String,
    
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("data")
    val data: T
)
