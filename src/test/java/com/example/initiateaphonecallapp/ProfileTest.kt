/*
 * Checks the profile screen and the permission requests sent at startup. The signed-in user's
 * department and role must show. A rejected token must surface the backend's refusal, and a valid
 * token must recover it on refresh. Launching without all-files access must open the matching
 * settings page and ask for the phone permissions.
 */
package com.example.initiateaphonecallapp

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import com.example.initiateaphonecallapp.manager.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // The backend refuses this token, so the screen is expected to show a message containing
        // 认证失败.
        launchSignedIn(token = "not-a-token")
        click("个人中心")
        waitForText("认证失败", substring = true)
        // A valid token is stored before the tap, so the refresh sends it.
        TokenManager.setToken(signIn())
        click("刷新")
        waitForText("部门: 销售部")
    }

    @Test fun startAsksForStorageAndPhoneAccessWhereMissing() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // With the app op set to ignored, the app sees no all-files access at launch.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        launch().onActivity { activity ->
            val requests = generateSequence { shadowOf(activity).nextStartedActivity }.map(Intent::getAction).toList()
            assertTrue(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION in requests)
            val phoneRequest = shadowOf(activity).lastRequestedPermission
            // The permissions must be requested together in this order: CALL_PHONE, then
            // READ_PHONE_STATE.
            assertEquals(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), phoneRequest.requestedPermissions.toList())
        }
    }
}
