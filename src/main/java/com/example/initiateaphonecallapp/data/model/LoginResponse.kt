/*
 * Holds a login reply: a code plus an optional token and message.
 */
package com.example.initiateaphonecallapp.data.model

data class LoginResponse(
    val code: Int,
    val token: String? = null,
    val msg: String? = null
)
