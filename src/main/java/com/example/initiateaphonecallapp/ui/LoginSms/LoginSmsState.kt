package com.example.initiateaphonecallapp.ui.LoginSms

/**
 * UI State data class for the SMS Login screen.
 *
 * This class holds all the information that the UI needs to render itself
 * at any given time.
 *
 * @property phone The phone number entered by the user.
 * @property code The verification code entered by the user.
 * @property isLoading True if the main login action is in progress.
 * @property isGetCodeLoading True if the action to get the verification code is in progress.
 * @property countdown The countdown in seconds before the user can request a new code.
 * @property isLoginSuccess True if the login was successful.
 * @property authToken The authentication token received on successful login.
 * @property errorMessage An error message to be displayed to the user, if any.
 */
data class LoginSmsState(
    val phone: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val isGetCodeLoading: Boolean = false,
    val countdown: Int = 0,
    val isLoginSuccess: Boolean = false,
    val authToken: String? = null,
    val errorMessage: String = ""
)
