/*
 * SMS login: phone and code with the texts of LoginSmsScreenComposables, a get-code button that
 * counts down, the view model's error, and a switch back to password login. On success the token
 * goes to onLoginSuccess.
 */
package com.example.initiateaphonecallapp.ui.LoginSms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun LoginSmsScreen(
    onLoginSuccess: (String) -> Unit,
    onSwitchToPasswordLogin: () -> Unit,
    viewModel: LoginSmsViewModel = viewModel()
) {
    val state by viewModel.loginState.collectAsState()

    LaunchedEffect(state.isLoginSuccess) {
        val token = state.authToken
        if (state.isLoginSuccess && token != null) onLoginSuccess(token)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        OutlinedTextField(
            value = state.phone,
            onValueChange = viewModel::onPhoneChange,
            label = lambda1,
            placeholder = lambda2,
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = state.code,
                onValueChange = viewModel::onCodeChange,
                label = lambda3,
                placeholder = lambda4,
                modifier = Modifier.weight(1f)
            )
            Button(
                onClick = viewModel::getCode,
                enabled = !state.isGetCodeLoading && state.countdown == 0
            ) {
                Text(if (state.countdown > 0) "${state.countdown}s" else "获取验证码")
            }
        }
        if (state.errorMessage.isNotEmpty()) {
            Text(state.errorMessage, color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = viewModel::loginSms,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (state.isLoading) "登录中..." else "登录")
        }
        TextButton(onClick = onSwitchToPasswordLogin, content = lambda5)
    }
}
