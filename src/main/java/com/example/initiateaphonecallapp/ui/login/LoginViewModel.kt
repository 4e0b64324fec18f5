/*
 * Holds the login screen's state and drives sign-in. Text and checkbox handlers update the state
 * flows, login() sends the credentials through AuthRepository and records the outcome, and an
 * auto-login check runs once at construction. Field values and errors live in one LoginState that
 * is copied on each change. The remember-me and auto-login checkboxes are separate flows that
 * login() reads when it saves credentials through PreferenceManager. autoLoginState reports the
 * start-up check: it moves to CHECKING and then SUCCESS, or is set to IDLE when no saved session
 * applies.
 */
package com.example.initiateaphonecallapp.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.initiateaphonecallapp.data.model.LoginResponse
import com.example.initiateaphonecallapp.data.repository.AuthRepository
import com.example.initiateaphonecallapp.manager.PreferenceManager
import com.example.initiateaphonecallapp.manager.TokenManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 登录ViewModel
 * 处理登录相关的业务逻辑和自动登录功能
 */
class LoginViewModel(
    private val authRepository: AuthRepository = AuthRepository()
) : ViewModel() {

    /**
     * Every update replaces the whole value with a copy, so collectors see one new LoginState per
     * change.
     */
    private val _loginState = MutableStateFlow(LoginState())
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()
    // 将自动登录状态也暴露为StateFlow
    private val _autoLoginState = MutableStateFlow(AutoLoginState.IDLE)
    val autoLoginState: StateFlow<AutoLoginState> = _autoLoginState

    // 使用独立的StateFlow管理记住密码和自动登录状态
    var rememberMe = MutableStateFlow(false)
    /**
     * The handlers below keep the rule that autoLogin being true implies rememberMe is true.
     */
    var autoLogin = MutableStateFlow(false)

    // 自动登录状态
    enum class AutoLoginState {
        IDLE,       // 空闲
        CHECKING,   // 检查中
        SUCCESS,    // 自动登录成功
        FAILED      // 自动登录失败
    }

    /**
     * Runs at construction, so a saved username or an auto-login is applied before the user types
     * anything.
     */
    init {
        // 初始化时检查是否需要自动登录
        checkAutoLogin()
    }

    /**
     * 更新用户名
     */
    fun onUsernameChange(username: String) {
        // Clearing errorMessage on each edit hides an earlier validation or server error as soon
        // as the user changes a field.
        _loginState.value = _loginState.value.copy(
            username = username,
            errorMessage = ""
        )
    }

    /**
     * 更新密码
     */
    fun onPasswordChange(password: String) {
        _loginState.value = _loginState.value.copy(
            password = password,
            errorMessage = ""
        )
    }

    /**
     * 切换记住密码状态
     */
    fun onRememberMeChange(checked: Boolean) {
        rememberMe.value = checked
        // Unticking remember-me also drops auto-login, e.g. (rememberMe, autoLogin) goes from
        // (true, true) to (false, false).
        if (!checked) {
            autoLogin.value = false
        }
    }

    /**
     * 切换自动登录状态
     */
    fun onAutoLoginChange(checked: Boolean) {
        autoLogin.value = checked
        // Ticking auto-login forces remember-me on, while unticking it leaves remember-me
        // unchanged.
        if (checked) {
            rememberMe.value = true
        }
    }

    /**
     * 尝试自动登录
     * 简化版：根据 isAutoLogin=true 和 hasValidToken() 直接恢复Token
     */
    private fun checkAutoLogin() {
        viewModelScope.launch {
            // 根据Token状态和自动登录标志直接决定登录状态
            if (PreferenceManager.isAutoLogin() && PreferenceManager.hasValidToken()) {
                // CHECKING is set only in this branch; the else branch goes straight to IDLE.
                _autoLoginState.value = AutoLoginState.CHECKING
                println("🔐 LoginViewModel: 开始自动登录")
                val savedUsername = PreferenceManager.getSavedUsername()

                _loginState.value = _loginState.value.copy(
                    username = savedUsername
                )

                // 恢复Token
                PreferenceManager.restoreToken()

                // 模拟自动登录成功
                delay(1000)

                // After the fixed one-second wait, isLoginSuccess becomes true with the token read
                // from TokenManager once restoreToken has run, without a server call.
                _loginState.value = _loginState.value.copy(
                    isLoginSuccess = true,
                    authToken = TokenManager.getToken()
                )
                _autoLoginState.value = AutoLoginState.SUCCESS
                println("✅ LoginViewModel: 自动登录成功")
            } else {
                // 没有有效自动登录，恢复记住密码状态
                if (PreferenceManager.isRememberMe()) {
                    // Without auto-login, the username is prefilled and remember-me ticked, only
                    // when remember-me was saved.
                    rememberMe.value = true
                    val savedUsername = PreferenceManager.getSavedUsername()
                    _loginState.value = _loginState.value.copy(
                        username = savedUsername
                    )
                }
                _autoLoginState.value = AutoLoginState.IDLE
            }
        }
    }

    /**
     * 执行登录
     */
    fun login() {
        // This snapshot is used for the request and for every result state below, so those states
        // carry the fields as they were when login() was called.
        val currentState = _loginState.value

        // 验证输入
        if (currentState.username.isEmpty() || currentState.password.isEmpty()) {
            _loginState.value = currentState.copy(
                errorMessage = "请填写账号和密码"
            )
            // Returning here skips isLoading and the network call, so an empty username or
            // password never reaches the repository.
            return
        }

        // 开始登录
        _loginState.value = currentState.copy(
            isLoading = true,
            errorMessage = ""
        )

        viewModelScope.launch {
            val result = authRepository.login(currentState.username, currentState.password)

            // A successful Result can still be a rejected login. Only code 200 counts as signed
            // in, and any other code shows response.msg, or the fallback text when msg is null.
            result.fold(
                onSuccess = { response ->
                    if (response.code == 200) {
                        // 登录成功
                        _loginState.value = currentState.copy(
                            isLoading = false,
                            isLoginSuccess = true,
                            authToken = response.token,
                            errorMessage = ""
                        )

                        // 保存登录信息
                        if (response.token != null) {
                            // Credentials are saved only when the server returned a token,
                            // together with the current checkbox values that the next
                            // checkAutoLogin reads.
                            PreferenceManager.saveLoginInfo(
                                username = currentState.username,
                                password = currentState.password,
                                token = response.token,
                                rememberMe = rememberMe.value,
                                autoLogin = autoLogin.value
                            )

                            // 同时更新TokenManager
                            TokenManager.setToken(response.token)
                        }
                    } else {
                        // 登录失败 - API返回错误
                        _loginState.value = currentState.copy(
                            isLoading = false,
                            isLoginSuccess = false,
                            authToken = null,
                            errorMessage = response.msg ?: "登录失败"
                        )
                    }
                },
                onFailure = { exception ->
                    // 网络错误或其他异常
                    _loginState.value = currentState.copy(
                        isLoading = false,
                        isLoginSuccess = false,
                        authToken = null,
                        errorMessage = exception.message ?: "网络请求失败"
                    )
                }
            )
        }
    }

    /**
     * 清除保存的登录信息
     */
    fun clearSavedLoginInfo() {
        PreferenceManager.clearLoginInfo()
        rememberMe.value = false
        autoLogin.value = false
        // A fresh LoginState resets the typed fields, the error and the login flag to their
        // defaults.
        _loginState.value = LoginState()
        println("🔐 LoginViewModel: 已清除保存的登录信息")
    }

    /**
     * 获取当前认证Token
     */
    fun getAuthToken(): String? {
        // Null until a login or auto-login sets authToken, and null again after a failed login or
        // clearSavedLoginInfo.
        return _loginState.value.authToken
    }
}
