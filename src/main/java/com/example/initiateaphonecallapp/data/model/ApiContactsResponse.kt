/*
 * Response holding a message that defaults to empty, and a required integer code.
 */
package com.example.initiateaphonecallapp.data.model

data class ApiContactsResponse(
    val msg: String = "",
    val code: Int
)
