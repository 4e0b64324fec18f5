/*
 * Password login: username and password with the labels of LoginScreenTexts,
 * remember-me and auto-login, the view model's error, and a switch to SMS login. On success the
 * token goes to onLoginSuccess.
 */
package com.example.initiateaphonecallapp.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The view model owns all field text and both flags. Each edit goes straight to it, and the three
 * collected values feed back into the fields. The login state is passed to LoginForm, and the
 * fields are passed as LoginForm's column content.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit,
    onSwitchToSmsLogin: () -> Unit,
    viewModel: LoginViewModel = viewModel()
) {
    val state by viewModel.loginState.collectAsState()
    val rememberMe by viewModel.rememberMe.collectAsState()
    val autoLogin by viewModel.autoLogin.collectAsState()

    // The switch is a composable slot, so the SMS login screen can reuse the same frame with its
    // own way back.
    LoginForm(
        isLoginSuccess = state.isLoginSuccess,
        authToken = state.authToken,
        errorMessage = state.errorMessage,
        isLoading = state.isLoading,
        onLogin = viewModel::login,
        onLoginSuccess = onLoginSuccess,
        switchButton = { TextButton(onClick = onSwitchToSmsLogin) { Text("使用短信登录") } }
    ) {
        // LoginScreenTexts supplies the label and placeholder as composable content, not as plain
        // strings.
        OutlinedTextField(
            value = state.username,
            onValueChange = viewModel::onUsernameChange,
            label = LoginScreenTexts.accountLabel,
            placeholder = LoginScreenTexts.accountPlaceholder,
            modifier = Modifier.fillMaxWidth()
        )
        // The mask changes only what is drawn; state.password still holds the typed characters.
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            label = LoginScreenTexts.passwordLabel,
            placeholder = LoginScreenTexts.passwordPlaceholder,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Tests pick these checkboxes by index among toggleable nodes, so remember-me must stay
        // first (index 0) and auto-login second (index 1).
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = rememberMe, onCheckedChange = viewModel::onRememberMeChange)
            Text("记住密码")
            Checkbox(checked = autoLogin, onCheckedChange = viewModel::onAutoLoginChange)
            Text("自动登录")
        }
    }
}

// The frame both login screens share: their fields, the view model's error, the login button and
// the switch to the other way in. A success hands the token to onLoginSuccess.
@Composable
fun LoginForm(
    isLoginSuccess: Boolean,
    authToken: String?,
    errorMessage: String,
    isLoading: Boolean,
    onLogin: () -> Unit,
    onLoginSuccess: (String) -> Unit,
    switchButton: @Composable () -> Unit,
    fields: @Composable ColumnScope.() -> Unit
) {
    // Keyed on isLoginSuccess alone, so this runs when the flag changes. A success with a null
    // token does nothing, and a token that changes while the flag stays true does not run it
    // again.
    LaunchedEffect(isLoginSuccess) {
        if (isLoginSuccess && authToken != null) onLoginSuccess(authToken)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        // The fields run in the Column's scope, so they can use column-only modifiers and are laid
        // out above the error and the button.
        fields()
        // An empty string means there is no error, so this line takes no space until the view
        // model sets a message.
        if (errorMessage.isNotEmpty()) {
            Text(errorMessage, color = MaterialTheme.colorScheme.error)
        }
        // Disabled while a request is in flight, so a second tap cannot start another login. The
        // label also changes to 登录中..., which is why text lookups for 登录 fail during loading.
        Button(onClick = onLogin, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            Text(if (isLoading) "登录中..." else "登录")
        }
        switchButton()
    }
}
