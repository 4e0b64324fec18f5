/*
 * Intent action strings for call-started, call-ended and call-failed broadcasts, plus extra keys
 * for duration, phone number and error message.
 */
package com.example.initiateaphonecallapp.util

object BroadcastConstants {
    const val ACTION_CALL_STARTED = "com.example.initiateaphonecallapp.ACTION_CALL_STARTED"
    const val ACTION_CALL_ENDED = "com.example.initiateaphonecallapp.ACTION_CALL_ENDED"
    const val ACTION_CALL_FAILED = "com.example.initiateaphonecallapp.ACTION_CALL_FAILED"

    const val EXTRA_CALL_DURATION = "extra_call_duration"
    const val EXTRA_PHONE_NUMBER = "extra_phone_number"
    const val EXTRA_ERROR_MESSAGE = "extra_error_message"
}
