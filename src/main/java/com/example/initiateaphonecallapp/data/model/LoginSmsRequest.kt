/*
 * Carries the phone number and code sent for an SMS login.
 */
package com.example.initiateaphonecallapp.data.model

data class LoginSmsRequest(
    val phone: String,
    val code: String
)
