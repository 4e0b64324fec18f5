/*
 * Persists login details in a private SharedPreferences file and mirrors the auth token into
 * TokenManager's in-memory copy. initialize must run first: it opens the file and pushes any saved
 * token into TokenManager. Every other call goes through getPrefs, which throws
 * IllegalStateException if initialize has not run. saveLoginInfo and clearLoginInfo change both
 * the file and TokenManager in the same call, keeping the two in step.
 */
package com.example.initiateaphonecallapp.manager

import android.content.Context
import android.content.SharedPreferences

object PreferenceManager {
    
    private const val PREFS_NAME = "app_login_prefs"
    private const val KEY_USERNAME = "username"
    private const val KEY_PASSWORD = "password"
    private const val KEY_AUTH_TOKEN = "auth_token"
    private const val KEY_REMEMBER_ME = "remember_me"
    private const val KEY_AUTO_LOGIN = "auto_login"
    
    /**
     * This stays null until initialize runs.
     */
    private var sharedPreferences: SharedPreferences? = null
    
    fun initialize(context: Context) {
        // Calling initialize again replaces the instance and restores the token into TokenManager
        // again.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // 恢复 token 到 TokenManager
        restoreToken()
        println("🔐 PreferenceManager: 初始化完成")
    }

    private fun getPrefs(): SharedPreferences {
        return sharedPreferences ?: throw IllegalStateException("PreferenceManager 未初始化，请先调用 initialize()")
    }
    
    /**
     * 保存登录信息
     * @param username 用户名
     * @param password 密码
     * @param token 认证token
     * @param rememberMe 是否记住登录
     * @param autoLogin 是否自动登录
     */
    fun saveLoginInfo(username: String, password: String, token: String, rememberMe: Boolean = false, autoLogin: Boolean = false) {
        getPrefs().edit().apply {
            putString(KEY_USERNAME, username)
            // 密码不落盘：自动登录只用保存的token
            remove(KEY_PASSWORD)
            putString(KEY_AUTH_TOKEN, token)
            putBoolean(KEY_REMEMBER_ME, rememberMe)
            putBoolean(KEY_AUTO_LOGIN, autoLogin)
            // apply writes to disk asynchronously, but reads through this same SharedPreferences
            // see the new values immediately.
            apply()
        }
        
        // 同时保存到 TokenManager
        TokenManager.setToken(token)
        println("🔐 PreferenceManager: 登录信息已保存 - 用户: $username, 记住我: $rememberMe, 自动登录: $autoLogin")
    }
    
    /**
     * 获取保存的用户名
     */
    fun getSavedUsername(): String {
        // This returns an empty string when no username is stored.
        return getPrefs().getString(KEY_USERNAME, "") ?: ""
    }
    
    /**
     * 获取保存的密码
     */
    fun getSavedPassword(): String {
        // No method in this object stores under KEY_PASSWORD, so after saveLoginInfo or
        // clearLoginInfo this yields an empty string.
        return getPrefs().getString(KEY_PASSWORD, "") ?: ""
    }
    
    /**
     * 获取保存的token
     */
    fun getSavedToken(): String? {
        return getPrefs().getString(KEY_AUTH_TOKEN, null)
    }
    
    /**
     * 检查是否记住登录
     */
    fun isRememberMe(): Boolean {
        return getPrefs().getBoolean(KEY_REMEMBER_ME, false)
    }
    
    /**
     * 检查是否自动登录
     */
    fun isAutoLogin(): Boolean {
        return getPrefs().getBoolean(KEY_AUTO_LOGIN, false)
    }
    
    /**
     * 检查是否有保存的登录信息
     */
    fun hasSavedLoginInfo(): Boolean {
        // Both a non-empty username and a non-empty token are required. The remember-me and
        // auto-login flags are not consulted.
        return getSavedUsername().length > 0 && hasValidToken()
    }

    /**
     * 检查是否有保存的 token
     */
    fun hasValidToken(): Boolean {
        val token = getSavedToken()
        // An empty stored string counts as no token, the same rule as TokenManager.hasToken.
        return token != null && token.isNotEmpty()
    }
    
    /**
     * 清除保存的登录信息
     */
    fun clearLoginInfo() {
        getPrefs().edit().apply {
            remove(KEY_USERNAME)
            remove(KEY_PASSWORD)
            remove(KEY_AUTH_TOKEN)
            remove(KEY_REMEMBER_ME)
            remove(KEY_AUTO_LOGIN)
            apply()
        }
        
        // 同时清除 TokenManager
        TokenManager.clearToken()
        println("🔐 PreferenceManager: 登录信息已清除")
    }

    /**
     * 手动恢复 token 到 TokenManager
     */
    fun restoreToken() {
        val savedToken = getSavedToken()
        // Only null is skipped. A stored empty string is still passed to TokenManager.
        if (savedToken != null) {
            TokenManager.setToken(savedToken)
            println("🔑 PreferenceManager: Token 已恢复")
        } else {
            println("🔑 PreferenceManager: 没有保存的 Token")
        }
    }
}
