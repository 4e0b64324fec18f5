/*
 * Holds the auth token in process memory only. PreferenceManager seeds it from disk on initialize
 * and updates it on save and clear.
 */
package com.example.initiateaphonecallapp.manager

object TokenManager {
    
    private var _token: String? = null
    
    fun setToken(token: String?) {
        _token = token
        println("🔑 TokenManager: Token 已设置")
    }
    
    fun getToken(): String? {
        return _token
    }
    
    fun clearToken() {
        _token = null
        println("🔑 TokenManager: Token 已清除")
    }
    
    fun hasToken(): Boolean {
        // Both null and an empty string count as no token.
        return !_token.isNullOrEmpty()
    }
}
