package com.example.initiateaphonecallapp

import android.Manifest
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.initiateaphonecallapp.manager.TokenManager
import com.example.initiateaphonecallapp.service.PhoneCallService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CallRecordsTest : AppTest() {
    @Before fun signedInWithPhonePermissions() {
        backend.callRecords.clear()
        TokenManager.setToken(signIn())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
    }

    private fun callThroughService(phone: String) = Robolectric.buildService(
        PhoneCallService::class.java,
        Intent(app, PhoneCallService::class.java).setAction("ACTION_INITIATE_CALL").putExtra("PHONE_NUMBER", phone)
    ).create().startCommand(0, 1)

    private fun uploaded(phone: String): Map<String, Any?> {
        rule.waitUntil(10_000) { backend.callRecords.any { it["phone"] == phone } }
        return backend.callRecords.first { it["phone"] == phone }
    }

    @Test fun endedCallIsUploadedAndShownInCallLogWhereItsNumberBecomesAContact() {
        callThroughService("13900000003")
        assertEquals(Intent.ACTION_CALL, shadowOf(app).nextStartedActivity.action)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(true, uploaded("13900000003")["status"])

        launchSignedIn()
        click("通话记录")
        waitForText("13900000003")
        rule.onAllNodesWithContentDescription("添加联系人")[0].performClick()
        type("姓名", "赵六")
        click("添加")
        waitForText("新增成功")
        assertEquals("13900000003", backend.contacts.last()["phone"])
    }

    @Test fun callThatCannotBeDialledUploadsAsFailed() {
        shadowOf(app).checkActivities(true)
        callThroughService("13900000004")
        assertEquals(false, uploaded("13900000004")["status"])
    }
}
