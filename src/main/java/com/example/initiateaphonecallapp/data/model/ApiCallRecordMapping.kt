/*
 * Maps server call records to CallRecord: it parses createTime, derives an end time from duration,
 * maps the status flag and fills the recording fields from fileUrl; the list version converts each
 * item.
 */
package com.example.initiateaphonecallapp.data.model

import com.example.initiateaphonecallapp.enums.CallStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 将API返回的通话记录转换为应用内部使用的通话记录
 */
fun ApiCallRecord.toCallRecord(): CallRecord {
    // 解析创建时间
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    // The pattern has no zone, so createTime is read in the device's default time zone.
    val callTime = dateFormat.parse(createTime) ?: Date()
    
    // 根据通话时长计算结束时间
    val endTime = if (duration > 0) {
        val calendar = Calendar.getInstance()
        calendar.time = callTime
        // For example, 10:00:00 plus a duration of 90 gives 10:01:30; a zero or negative duration
        // leaves endTime null.
        calendar.add(Calendar.SECOND, duration)
        calendar.time
    } else {
        null
    }
    
    return CallRecord(
        phoneNumber = phone,
        recipientPhone = phone,
        callTime = callTime,
        endTime = endTime,
        duration = duration,
        status = if (status) CallStatus.COMPLETED else CallStatus.FAILED,
        recordingFilePath = extractFileNameFromUrl(fileUrl),
        recordingUrl = fileUrl,
        hasRecording = !fileUrl.isNullOrEmpty(),
        recordingUploadTime = if (!fileUrl.isNullOrEmpty()) callTime else null
    )
}

// 从fileUrl提取文件名
private fun extractFileNameFromUrl(url: String?): String? {
    // For example, "dir/rec.mp3?t=1" gives "rec.mp3"; a null url yields null.
    return url?.substringAfterLast('/')?.substringBefore('?') // 去掉可能存在的查询参数
}

/**
 * 将API返回的通话记录列表转换为应用内部使用的通话记录列表
 */
fun List<ApiCallRecord>.toCallRecords(): List<CallRecord> {
    return map { it.toCallRecord() }
}
