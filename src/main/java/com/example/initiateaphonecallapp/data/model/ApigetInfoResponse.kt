/*
 * Response with permission and role lists, password-state flags and a User object.
 */
package com.example.initiateaphonecallapp.data.model

data class ApigetInfoResponse(
    val msg: String,
    val code: Int,
    val permissions: List<String>,
    val roles: List<String>,
    val isDefaultModifyPwd: Boolean,
    val isPasswordExpired: Boolean,
    val user: User
)
