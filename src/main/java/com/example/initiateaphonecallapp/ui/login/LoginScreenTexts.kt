/*
 * Holds four fixed composable lambdas, each showing one constant Text for the account or password
 * field; as object vals, each is created once and reused.
 */
package com.example.initiateaphonecallapp.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object LoginScreenTexts {
  internal val accountLabel: @Composable () -> Unit = { Text("账号") }

  internal val accountPlaceholder: @Composable () -> Unit = { Text("请输入您的账号") }

  internal val passwordLabel: @Composable () -> Unit = { Text("密码") }

  internal val passwordPlaceholder: @Composable () -> Unit = { Text("请输入您的密码") }
}
