/*
 * The app's start: initialises PreferenceManager (which restores a saved token), asks for storage
 * access where it is missing, and shows LoginScreen, LoginSmsScreen or MainScreen in the app's theme.
 * A saved auto-login opens MainScreen with the restored token; login success and logout switch screens.
 */
package com.example.initiateaphonecallapp.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.initiateaphonecallapp.manager.PreferenceManager
import com.example.initiateaphonecallapp.manager.StoragePermissionManager
import com.example.initiateaphonecallapp.manager.TokenManager
import com.example.initiateaphonecallapp.ui.LoginSms.LoginSmsScreen
import com.example.initiateaphonecallapp.ui.login.LoginScreen
import com.example.initiateaphonecallapp.ui.theme.InitiateAPhoneCallAppTheme

class MainActivity : ComponentActivity() {
    private lateinit var storagePermissionManager: StoragePermissionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferenceManager.initialize(this)
        storagePermissionManager = StoragePermissionManager(this)
        if (!storagePermissionManager.hasAllFilesAccess()) {
            storagePermissionManager.requestAllFilesAccess(this)
        }
        val restoredToken = if (PreferenceManager.isAutoLogin() && PreferenceManager.hasValidToken()) {
            TokenManager.getToken()
        } else {
            null
        }
        setContent {
            InitiateAPhoneCallAppTheme {
                var token by remember { mutableStateOf(restoredToken) }
                var smsLogin by remember { mutableStateOf(false) }
                val current = token
                when {
                    current != null -> MainScreen(authToken = current, onLogout = {
                        PreferenceManager.clearLoginInfo()
                        token = null
                    })
                    smsLogin -> LoginSmsScreen(
                        onLoginSuccess = { token = it },
                        onSwitchToPasswordLogin = { smsLogin = false }
                    )
                    else -> LoginScreen(
                        onLoginSuccess = { token = it },
                        onSwitchToSmsLogin = { smsLogin = true }
                    )
                }
            }
        }
    }

    @Deprecated("Hands the storage settings result to StoragePermissionManager")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        storagePermissionManager.onActivityResult(requestCode, resultCode)
    }
}
