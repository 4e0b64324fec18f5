/*
 * Immutable login form snapshot; defaults give an empty, idle form with no token.
 */
package com.example.initiateaphonecallapp.ui.login

data class LoginState(
  val username: String = "",
  val password: String = "",
  val isLoading: Boolean = false,
  val errorMessage: String = "",
  val isLoginSuccess: Boolean = false,
  val authToken: String? = null, // 登录认证令牌
)
