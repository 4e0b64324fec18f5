/*
 * Defines top-level composable lambdas that each draw one fixed Material3 Text. The last one takes
 * a RowScope receiver so it fits a Material3 button's content slot, and sets a fixed ARGB color
 * and 14 sp size.
 */
package com.example.initiateaphonecallapp.ui.LoginSms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * 短信登录页面使用的无状态文本片段：
 * 手机号与验证码输入框的标签、占位文字，以及"使用密码登录"按钮的内容。
 */

// 手机号输入框的标签与占位文字
internal val phoneLabel = @Composable { Text("手机号") }
/**
 * Each value is created once at top level and holds no state, so every recomposition reuses the
 * same lambda.
 */
internal val phonePlaceholder = @Composable { Text("请输入您的手机号") }

// 验证码输入框的标签与占位文字
internal val codeLabel = @Composable { Text("验证码") }
internal val codePlaceholder = @Composable { Text("请输入验证码") }

// "使用密码登录"文字按钮的内容
internal val passwordLoginText: @Composable RowScope.() -> Unit = {
    Text("使用密码登录",
        color = Color(0xFF10A37F), fontSize = 14.sp )
}
