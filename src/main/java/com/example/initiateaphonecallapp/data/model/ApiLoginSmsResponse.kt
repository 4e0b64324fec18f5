/*
 * Holds a phone number and a code as strings, both defaulting to empty.
 */
package com.example.initiateaphonecallapp.data.model

data class ApiLoginSmsResponse(
    val phone: String = "",
    val code: String = ""
)
