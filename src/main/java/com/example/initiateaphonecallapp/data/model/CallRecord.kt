/*
 * One call as the app keeps it: built from the backend's call log (ApiCallRecord.toCallRecord) or by
 * CallRecordManager while a call runs, and uploaded through CallRecordUploadRequest. duration is in
 * seconds.
 */
package com.example.initiateaphonecallapp.data.model

import com.example.initiateaphonecallapp.enums.CallStatus
import java.util.Date

data class CallRecord(
    val phoneNumber: String,
    val recipientPhone: String,
    val callTime: Date,
    val endTime: Date? = null,
    val duration: Int = 0,
    val status: CallStatus,
    val recordingFilePath: String? = null,
    val recordingUrl: String? = null,
    val hasRecording: Boolean = false,
    val recordingUploadTime: Date? = null,
    val audioFileUri: String? = recordingUrl,
    val startTime: Date = callTime
)
