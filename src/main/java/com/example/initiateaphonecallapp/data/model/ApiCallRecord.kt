package com.example.initiateaphonecallapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 接口返回的通话记录数据模型
 */
data class ApiCallRecord(
    @SerializedName("id")
    val id: Long,
    
    @SerializedName("userId")
    val userId: Long,
    
    @SerializedName("phone")
    val phone: String,
    
    @SerializedName("duration")
    val duration: Int,
    
    @SerializedName("status")
    val status: Boolean,
    
    @SerializedName("fileUrl")
    val fileUrl: String?,
    
    @SerializedName("createTime")
    val createTime: String
)
