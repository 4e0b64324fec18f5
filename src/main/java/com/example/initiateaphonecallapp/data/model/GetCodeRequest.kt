package com.example.initiateaphonecallapp.data.model

/**
 * Request model for getting verification code
 */
data class GetCodeRequest(
    val phone: String
)
