/*
 * LoginTest covers password and SMS login and the saved remember-me and auto-login flags. It also
 * checks that logout returns to the login screen the user came from and turns auto-login off.
 * Screens are found by their visible text, and the checkboxes are found by their index.
 */
package com.example.initiateaphonecallapp

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.example.initiateaphonecallapp.manager.PreferenceManager
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTest() {
    @Test fun passwordLoginOpensMainScreen() {
        launch()
        type("账号", "admin")
        type("密码", "admin123")
        // Index 1 is the auto-login checkbox. Ticking it alone must save both flags, with an empty
        // saved password.
        rule.onAllNodes(isToggleable())[1].performClick()
        click("登录")
        waitForText("WebSocket", substring = true)
        assertEquals(true, PreferenceManager.isRememberMe() && PreferenceManager.isAutoLogin())
        assertEquals("", PreferenceManager.getSavedPassword())
    }

    @Test fun rememberMeStaysTickedAfterARestart() {
        PreferenceManager.initialize(app)
        // Saved with remember-me and an empty password. After a restart the username must reappear
        // and the first checkbox must be on.
        PreferenceManager.saveLoginInfo("admin", "", signIn(), rememberMe = true)
        launch()
        waitForText("admin")
        rule.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test fun passwordLoginRefusals() {
        launch()
        // Both fields are empty here, so the view model refuses before calling the backend.
        click("登录")
        waitForText("请填写账号和密码")
        type("账号", "admin")
        type("密码", "wrong")
        click("登录")
        waitForText("用户不存在/密码错误")
    }

    @Test fun smsLoginWithCodeFromBackend() {
        launch()
        click("使用短信登录")
        type("手机号", "123")
        click("获取验证码")
        waitForText("请输入正确的手机号")
        type("手机号", "13800138000")
        click("获取验证码")
        // A countdown containing "60s" shows that the code request succeeded.
        waitForText("60s", substring = true)
        type("验证码", "000000")
        click("登录")
        waitForText("验证码错误")
        // CrmBackend keeps each code it issues, keyed by phone number.
        type("验证码", backend.smsCodes.getValue("13800138000"))
        click("登录")
        waitForText("WebSocket", substring = true)
        // After an SMS login, logout must lead back to the SMS screen.
        logoutStaysOnLogin("获取验证码")
    }

    @Test fun savedLoginOpensMainAndLogoutStaysOnLogin() {
        launchSignedIn()
        logoutStaysOnLogin("使用短信登录")
        // Logout clears auto-login, so the next launch would not sign in by itself.
        assertEquals(false, PreferenceManager.isAutoLogin())
        type("账号", "admin")
        type("密码", "admin123")
        click("登录")
        waitForText("WebSocket", substring = true)
        logoutStaysOnLogin("使用短信登录")
    }

    /**
     * Checks that the given login text is shown and that no WebSocket text remains, meaning the
     * home screen is gone.
     */
    private fun logoutStaysOnLogin(loginText: String) {
        rule.onNodeWithContentDescription("退出登录").performClick()
        waitForText(loginText)
        rule.waitForIdle()
        rule.onNodeWithText(loginText).assertExists()
        rule.onNodeWithText("WebSocket", substring = true).assertDoesNotExist()
    }
}
