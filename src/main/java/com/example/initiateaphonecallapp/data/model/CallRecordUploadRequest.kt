/*
 * Builds the JSON body for uploading one call record. fromCallRecord maps a CallRecord into this
 * shape, and the SerializedName annotations fix the JSON field names that Gson writes.
 */
package com.example.initiateaphonecallapp.data.model

import com.example.initiateaphonecallapp.enums.CallStatus
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class CallRecordUploadRequest(
    @SerializedName("phone")
    val phone: String,
    
    @SerializedName("duration")
    val duration: Long,
    
    @SerializedName("status")
    val status: Boolean,
    
    @SerializedName("fileUrl")
    val fileUrl: String?,
    
    @SerializedName("createTime")
    val createTime: String
) {
    companion object {
        /**
         * Create an upload request from a CallRecord
         */
        fun fromCallRecord(callRecord: CallRecord, audioFileUrl: String? = null): CallRecordUploadRequest {
            // An audioFileUrl passed in takes precedence over the record's stored audioFileUri.
            // status is true only for CallStatus.COMPLETED, so every other status uploads false.
            return CallRecordUploadRequest(
                phone = callRecord.phoneNumber,
                duration = callRecord.duration.toLong(),
                status = callRecord.status == CallStatus.COMPLETED,
                fileUrl = audioFileUrl ?: callRecord.audioFileUri,
                createTime = formatDateTimeForApi(callRecord.startTime)
            )
        }
        
        /**
         * Format date to match the required API format: yyyy-MM-dd'T'HH:mm:ss
         */
        private fun formatDateTimeForApi(date: Date): String {
            // The pattern writes no zone offset, so the text shows local time in the device's
            // default time zone. A new formatter is created on each call, so no SimpleDateFormat
            // instance is shared.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            return format.format(date)
        }
    }
}
