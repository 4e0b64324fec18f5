/*
 * Password login: username and password with the labels of ComposableSingletonsLoginScreen,
 * remember-me and auto-login, the view model's error, and a switch to SMS login. On success the
 * token goes to onLoginSuccess.
 */
package com.example.initiateaphonecallapp.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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

@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit,
    onSwitchToSmsLogin: () -> Unit,
    viewModel: LoginViewModel = viewModel()
) {
    val state by viewModel.loginState.collectAsState()
    val rememberMe by viewModel.rememberMe.collectAsState()
    val autoLogin by viewModel.autoLogin.collectAsState()

    LaunchedEffect(state.isLoginSuccess) {
        val token = state.authToken
        if (state.isLoginSuccess && token != null) onLoginSuccess(token)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        OutlinedTextField(
            value = state.username,
            onValueChange = viewModel::onUsernameChange,
            label = ComposableSingletonsLoginScreen.lambda_1,
            placeholder = ComposableSingletonsLoginScreen.lambda_2,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            label = ComposableSingletonsLoginScreen.lambda_3,
            placeholder = ComposableSingletonsLoginScreen.lambda_4,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = rememberMe, onCheckedChange = viewModel::onRememberMeChange)
            Text("记住密码")
            Checkbox(checked = autoLogin, onCheckedChange = viewModel::onAutoLoginChange)
            Text("自动登录")
        }
        if (state.errorMessage.isNotEmpty()) {
            Text(state.errorMessage, color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = viewModel::login,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (state.isLoading) "登录中..." else "登录")
        }
        TextButton(onClick = onSwitchToSmsLogin) { Text("使用短信登录") }
    }
}
