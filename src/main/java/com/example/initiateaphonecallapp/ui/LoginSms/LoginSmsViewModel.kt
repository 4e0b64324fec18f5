/*
 * Drives an SMS-code login screen by keeping all screen data in one LoginSmsState exposed as a
 * read-only StateFlow. Input handlers store the phone and code, getCode validates the phone, asks
 * AuthRepository to send a code and on success starts a 60-second resend countdown, and loginSms
 * validates both fields before calling the repository. A successful login with response code 200
 * puts the token into the state and hands it to PreferenceManager and TokenManager. The countdown
 * coroutine is held in one field so that restarting, clearState and onCleared can cancel it.
 */
package com.example.initiateaphonecallapp.ui.LoginSms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.initiateaphonecallapp.data.repository.AuthRepository
import com.example.initiateaphonecallapp.manager.PreferenceManager
import com.example.initiateaphonecallapp.manager.TokenManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginSmsViewModel (
    private val authRepository: AuthRepository = AuthRepository()
): ViewModel(){
    private val _loginState = MutableStateFlow(LoginSmsState())
    val loginState: StateFlow<LoginSmsState> = _loginState.asStateFlow()

    /**
     * Handle to the running countdown coroutine; null until the first code is sent successfully.
     */
    private var countdownJob: Job? = null

    //更新手机号
    fun onPhoneChange(phone: String) {
        // The message is cleared on every edit so an old validation or server error disappears
        // once the user types.
        _loginState.value = _loginState.value.copy(phone = phone, errorMessage = "")
    }
    //更新验证码
    fun onCodeChange(code: String) {
        _loginState.value = _loginState.value.copy(code = code, errorMessage = "")
    }
    //获取验证码
    fun getCode() {
        val currentState = _loginState.value

        // 手机号验证
        if (currentState.phone.isEmpty()) {
            _loginState.value = currentState.copy(errorMessage = "请输入手机号")
            return
        }

        // 验证手机号格式
        if (!isValidPhone(currentState.phone)) {
            _loginState.value = currentState.copy(errorMessage = "请输入正确的手机号")
            return
        }

        // 如果正在倒计时，直接返回
        if (currentState.countdown > 0) {
            return
        }

        // 设置发送验证码状态为加载中
        _loginState.value = currentState.copy(isGetCodeLoading = true, errorMessage = "")

        viewModelScope.launch {
            val result = authRepository.getCode(currentState.phone)

            result.onSuccess {
                // The new state is copied from the current value, so edits made while the request
                // ran are kept, with only the sending flag and message changed.
                _loginState.value = _loginState.value.copy(
                    isGetCodeLoading = false,
                    errorMessage = ""
                )
                // 开始倒计时
                startCountdown()
            }.onFailure { error ->
                _loginState.value = _loginState.value.copy(
                    isGetCodeLoading = false,
                    errorMessage = error.message ?: "获取验证码失败"
                )
            }
        }
    }

    //短信登录
    fun loginSms() {
        val currentState = _loginState.value

        // 验证输入
        if (currentState.phone.isEmpty() || currentState.code.isEmpty()) {
            _loginState.value = currentState.copy(errorMessage = "请填写手机号和验证码")
            return
        }

        if (!isValidPhone(currentState.phone)) {
            _loginState.value = currentState.copy(errorMessage = "请输入正确的手机号")
            return
        }

        // Only the length is checked here, so the code must be exactly 6 characters.
        if (currentState.code.length != 6) {
            _loginState.value = currentState.copy(errorMessage = "验证码必须是6位数字")
            return
        }

        // 设置登录状态为加载中
        _loginState.value = currentState.copy(isLoading = true, errorMessage = "")

        viewModelScope.launch {
            val result = authRepository.loginSms(currentState.phone, currentState.code)

            result.onSuccess { response ->
                if (response.code == 200) {
                    _loginState.value = _loginState.value.copy(
                        isLoading = false,
                        isLoginSuccess = true,
                        authToken = response.token,
                        errorMessage = ""
                    )
                    // The login info is saved only when a token is present; the password is stored
                    // empty because this is a code login.
                    response.token?.let {
                        PreferenceManager.saveLoginInfo(
                            username = currentState.phone,
                            password = "",
                            token = it
                        )
                    }

                    // 保存 token 到全局 TokenManager
                    response.token?.let { TokenManager.setToken(it) }
                } else {
                    _loginState.value = _loginState.value.copy(
                        isLoading = false,
                        isLoginSuccess = false,
                        authToken = null,
                        errorMessage = response.msg ?: "登录失败"
                    )
                }
            }.onFailure { error ->
                _loginState.value = _loginState.value.copy(
                    isLoading = false,
                    isLoginSuccess = false,
                    authToken = null,
                    errorMessage = error.message ?: "网络请求失败"
                )
            }
        }
    }

    // 开始倒计时
    private fun startCountdown() {
        // 取消之前的倒计时任务
        countdownJob?.cancel()

        // The previous countdown is cancelled first so two loops never write the countdown at
        // once.
        countdownJob = viewModelScope.launch {
            for (i in 60 downTo 1) {
                // Each tick copies the current value rather than a snapshot, so other fields
                // changed during the countdown are kept.
                _loginState.value = _loginState.value.copy(countdown = i)
                kotlinx.coroutines.delay(1000)
            }
            // Reaching 0 lets getCode send again.
            _loginState.value = _loginState.value.copy(countdown = 0)
        }
    }

    // 验证手机号格式
    private fun isValidPhone(phone: String): Boolean {
        // Matches exactly 11 digits starting with 1 whose second digit is 3 to 9, so 13800138000
        // passes and 12345678901 fails.
        val phoneRegex = "^1[3-9]\\d{9}$".toRegex()
        return phoneRegex.matches(phone)
    }

    // 清除资源
    override fun onCleared() {
        super.onCleared()
        countdownJob?.cancel()
    }

    // 重置登录状态
    fun clearState() {
        // The countdown is cancelled before the reset so its loop cannot write a countdown back
        // into the fresh default state.
        countdownJob?.cancel()
        _loginState.value = LoginSmsState()
    }
}
