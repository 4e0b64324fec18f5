/*
 * SMS login: phone and code with the texts of LoginSmsScreenComposables and a get-code button that
 * counts down, in the login screens' shared LoginForm (error, login button, switch back to password
 * login). On success the token goes to onLoginSuccess.
 */
package com.example.initiateaphonecallapp.ui.LoginSms

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.initiateaphonecallapp.ui.login.LoginForm

/**
 * Nothing is held in local state: each field reads loginState and each edit goes back through the
 * view model, so the entered texts live as long as the view model.
 */
@Composable
fun LoginSmsScreen(
    onLoginSuccess: (String) -> Unit,
    onSwitchToPasswordLogin: () -> Unit,
    viewModel: LoginSmsViewModel = viewModel()
) {
    // collectAsState recomposes the form whenever the view model emits a new state.
    val state by viewModel.loginState.collectAsState()

    // LoginForm gets the state flags and callbacks unchanged, and the phone and code fields below
    // fill its content slot.
    LoginForm(
        isLoginSuccess = state.isLoginSuccess,
        authToken = state.authToken,
        errorMessage = state.errorMessage,
        isLoading = state.isLoading,
        onLogin = viewModel::loginSms,
        onLoginSuccess = onLoginSuccess,
        switchButton = { TextButton(onClick = onSwitchToPasswordLogin, content = passwordLoginText) }
    ) {
        // The field shows state.phone, so what onPhoneChange stores is what appears after each
        // keystroke.
        OutlinedTextField(
            value = state.phone,
            onValueChange = viewModel::onPhoneChange,
            label = phoneLabel,
            placeholder = phonePlaceholder,
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the code field whatever width the get-code button leaves in the
            // row.
            OutlinedTextField(
                value = state.code,
                onValueChange = viewModel::onCodeChange,
                label = codeLabel,
                placeholder = codePlaceholder,
                modifier = Modifier.weight(1f)
            )
            // The button is disabled while a code request is running or the countdown is above
            // zero, so no second code can be asked for until the countdown reaches 0.
            Button(
                onClick = viewModel::getCode,
                enabled = !state.isGetCodeLoading && state.countdown == 0
            ) {
                // For example, countdown 42 shows "42s", and at 0 the label goes back to the
                // get-code text.
                Text(if (state.countdown > 0) "${state.countdown}s" else "获取验证码")
            }
        }
    }
}
