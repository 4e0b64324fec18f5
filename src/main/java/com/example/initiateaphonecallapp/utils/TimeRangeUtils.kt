/*
 * The call log's time ranges as CallRecordRequests: from the range's first moment to now, in the
 * date format the backend's createTime uses. "全部" asks for no bounds.
 */
package com.example.initiateaphonecallapp.utils

import com.example.initiateaphonecallapp.data.model.CallRecordRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeRangeUtils {
    val timeRanges = listOf("今天", "本周", "本月", "全部")

    fun createRequest(timeRange: String): CallRecordRequest {
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        when (timeRange) {
            "今天" -> Unit
            "本周" -> start.set(Calendar.DAY_OF_WEEK, start.firstDayOfWeek)
            "本月" -> start.set(Calendar.DAY_OF_MONTH, 1)
            else -> return CallRecordRequest()
        }
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        return CallRecordRequest(startTime = format.format(start.time), endTime = format.format(Calendar.getInstance().time))
    }
}
