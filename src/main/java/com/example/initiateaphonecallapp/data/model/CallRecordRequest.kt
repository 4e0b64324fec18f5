package com.example.initiateaphonecallapp.data.model

/**
 * Request model for getting call records
 */
data class CallRecordRequest(
    val startTime: String? = null,
    val endTime: String? = null
)
