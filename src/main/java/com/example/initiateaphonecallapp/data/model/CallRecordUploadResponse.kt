package com.example.initiateaphonecallapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response from the call record upload API
 */
data class CallRecordUploadResponse(
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("msg")
    val message: String
)
