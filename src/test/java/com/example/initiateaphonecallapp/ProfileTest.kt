package com.example.initiateaphonecallapp

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import com.example.initiateaphonecallapp.manager.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTest() {
    @Test fun profileShowsTheSignedInUser() {
        launchSignedIn()
        click("个人中心")
        waitForText("部门: 销售部")
        waitForText("角色: 超级管理员")
    }

    @Test fun profileShowsBackendRefusalAndRefreshes() {
        launchSignedIn(token = "not-a-token")
        click("个人中心")
        waitForText("认证失败", substring = true)
        TokenManager.setToken(signIn())
        click("刷新")
        waitForText("部门: 销售部")
    }

    @Test fun startAsksForStorageAccessWhereMissing() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        launch().onActivity { activity ->
            val request: Intent = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.action)
        }
    }
}
