package com.example.initiateaphonecallapp

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.initiateaphonecallapp.manager.CallRecordManager
import com.example.initiateaphonecallapp.manager.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CallRecordsTest : AppTest() {
    private fun placeCall(phone: String, connected: Boolean) = runBlocking {
        CallRecordManager.init(app)
        CallRecordManager.startCallRecord(phone)
        if (connected) CallRecordManager.updateCallToConnected()
        CallRecordManager.endCallRecord()!!.join()
        backend.callRecords.last { it["phone"] == phone }
    }

    @Test fun closedCallIsUploadedAndShownInCallLogWhereItsNumberBecomesAContact() {
        backend.callRecords.clear()
        TokenManager.setToken(signIn())
        assertEquals(true, placeCall("13900000003", connected = true)["status"])
        launchSignedIn()
        click("通话记录")
        waitForText("13900000003")
        rule.onAllNodesWithContentDescription("添加联系人")[0].performClick()
        type("姓名", "赵六")
        click("添加")
        waitForText("新增成功")
        assertEquals("13900000003", backend.contacts.last()["phone"])
    }

    @Test fun callThatNeverConnectedUploadsAsNotConnected() {
        TokenManager.setToken(signIn())
        val record = placeCall("13900000004", connected = false)
        assertEquals(false, record["status"])
        assertEquals(0, record["duration"])
    }
}
