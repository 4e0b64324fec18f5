/*
 * The app's start: initialises PreferenceManager (which restores a saved token), asks for storage
 * access and the phone permissions where they are missing, and shows LoginScreen, LoginSmsScreen or
 * MainScreen in the app's theme. LoginViewModel signs in a saved auto-login; login success and
 * logout switch screens, and logout resets both login view models.
 */
package com.example.initiateaphonecallapp.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.initiateaphonecallapp.manager.PreferenceManager
import com.example.initiateaphonecallapp.manager.StoragePermissionManager
import com.example.initiateaphonecallapp.ui.LoginSms.LoginSmsScreen
import com.example.initiateaphonecallapp.ui.LoginSms.LoginSmsViewModel
import com.example.initiateaphonecallapp.ui.login.LoginScreen
import com.example.initiateaphonecallapp.ui.login.LoginViewModel
import com.example.initiateaphonecallapp.ui.theme.InitiateAPhoneCallAppTheme

class MainActivity : ComponentActivity() {
    private lateinit var storagePermissionManager: StoragePermissionManager
    /**
     * Both view models are scoped to the activity, so they survive configuration changes and
     * screen switches, and the same instances are passed to the login screens and reset on logout.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    private val loginSmsViewModel: LoginSmsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before any screen or request reads the token, so a saved token is in place
        // first.
        PreferenceManager.initialize(this)
        storagePermissionManager = StoragePermissionManager(this)
        // All-files access is asked for only when missing; the result from the settings screen
        // returns through onActivityResult.
        if (!storagePermissionManager.hasAllFilesAccess()) {
            storagePermissionManager.requestAllFilesAccess(this)
        }
        // Only the phone permissions not yet granted are requested, so with both granted no dialog
        // appears.
        val missingPhonePermissions = arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
            .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missingPhonePermissions.isNotEmpty()) {
            requestPermissions(missingPhonePermissions.toTypedArray(), REQUEST_CODE_PHONE_PERMISSIONS)
        }
        setContent {
            InitiateAPhoneCallAppTheme {
                // token starts null in each new composition, so a login form always shows first,
                // and a saved auto-login reaches MainScreen through LoginScreen's onLoginSuccess.
                var token by remember { mutableStateOf<String?>(null) }
                var smsLogin by remember { mutableStateOf(false) }
                // The state is copied to a local val because a delegated var cannot be smart cast
                // to non-null inside when.
                val current = token
                // The branch order matters: a token wins over smsLogin, so MainScreen shows
                // whichever form produced the token.
                when {
                    // Logout resets both view models before setting token to null. smsLogin keeps
                    // its value, so the user returns to the form last used.
                    current != null -> MainScreen(authToken = current, onLogout = {
                        loginViewModel.clearSavedLoginInfo()
                        loginSmsViewModel.clearState()
                        token = null
                    })
                    smsLogin -> LoginSmsScreen(
                        onLoginSuccess = { token = it },
                        onSwitchToPasswordLogin = { smsLogin = false },
                        viewModel = loginSmsViewModel
                    )
                    else -> LoginScreen(
                        onLoginSuccess = { token = it },
                        onSwitchToSmsLogin = { smsLogin = true },
                        viewModel = loginViewModel
                    )
                }
            }
        }
    }

    /**
     * This platform callback is deprecated but still overridden so the settings screen's result
     * reaches StoragePermissionManager; only requestCode and resultCode are passed on.
     */
    @Deprecated("Hands the storage settings result to StoragePermissionManager")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        storagePermissionManager.onActivityResult(requestCode, resultCode)
    }

    companion object {
        /**
         * This request code identifies the phone permission request made in onCreate.
         */
        const val REQUEST_CODE_PHONE_PERMISSIONS = 1001
    }
}
