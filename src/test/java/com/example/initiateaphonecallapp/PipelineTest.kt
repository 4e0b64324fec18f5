/*
 * Runs the pipeline screen under Robolectric. It covers starting and stopping auto-dial, calling a
 * single entry, restarting auto-dial inside the service, and changing an entry's status. The UI
 * tests drive Compose through the AppTest helpers, then pop service intents off the shadow
 * application's queue, so each assertion reads whatever the last click started.
 */
package com.example.initiateaphonecallapp

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.example.initiateaphonecallapp.data.model.PipelineResponse
import com.example.initiateaphonecallapp.service.PhoneCallService
import org.robolectric.Robolectric
import java.time.Duration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

class PipelineTest : AppTest() {
    @Test fun autoDialStartsFollowsTheServiceAndStops() {
        launchSignedIn()
        click("客户管道")
        waitForText("张三")
        // Robolectric's nextStartedService removes one intent per call, so this loop empties the
        // queue of services started before the tap; the next read then returns the intent the tap
        // itself produced.
        while (shadowOf(app).nextStartedService != null) Unit
        click("开始")
        assertEquals("ACTION_START_AUTO_DIAL", shadowOf(app).nextStartedService.action)
        // The screen shows 1/3 before any broadcast arrives, so its progress is the current index
        // plus one over the entry count.
        waitForText("进度: 1/3")
        // A broadcast carrying index 1 should move the display to 2/3 (1 + 1 over 3).
        app.sendBroadcast(Intent("AUTO_DIAL_NEXT").putExtra("current_index", 1).setPackage(app.packageName))
        waitForText("进度: 2/3")
        click("停止")
        assertEquals("ACTION_STOP_AUTO_DIAL", shadowOf(app).nextStartedService.action)
        waitForText("自动拨号")
    }

    @Test fun callingAnEntryDialsItAndAutoDialsOnFromThere() {
        launchSignedIn()
        click("客户管道")
        waitForText("张三")
        while (shadowOf(app).nextStartedService != null) Unit
        // Taps the first entry's call button; the two asserts below require exactly this order:
        // first the call to that entry's number, then auto-dial continuing from it.
        rule.onAllNodesWithText("拨打")[0].performClick()
        val call = shadowOf(app).nextStartedService
        assertEquals("ACTION_INITIATE_CALL", call.action)
        assertEquals("13900000001", call.getStringExtra("PHONE_NUMBER"))
        assertEquals("ACTION_START_AUTO_DIAL_FROM_CURRENT", shadowOf(app).nextStartedService.action)
        waitForText("进度: 1/3")
    }

    @Test fun restartingAutoDialDropsTheOldRunsPendingDial() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        shadowOf(app).checkActivities(true)
        val list = arrayListOf(PipelineResponse("1", "甲", "13900000011", 0), PipelineResponse("2", "乙", "13900000012", 0),
            PipelineResponse("3", "丙", "13900000013", 0))
        val start = Intent(app, PhoneCallService::class.java).setAction("ACTION_START_AUTO_DIAL_FROM_CURRENT").putExtra("PIPELINE_LIST", list)
        // Starts the same service twice with one intent, as start ids 1 and 2, so the second
        // command restarts auto-dial while the first run may still have a dial pending.
        Robolectric.buildService(PhoneCallService::class.java, start).create().startCommand(0, 1).get().onStartCommand(start, 0, 2)
        // Runs every main-looper task due within ten seconds, which lets the delayed dials fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // One index 0 is expected per start command, but only a single index 1; a second 1 would
        // mean both runs had moved on.
        assertEquals(listOf(0, 0, 1), shadowOf(app).broadcastIntents.filter { it.action == "AUTO_DIAL_NEXT" }.map { it.getIntExtra("current_index", -1) })
    }

    @Config(qualifiers = "h1000dp")
    @Test fun anEntrysStatusChangesInTheList() {
        launchSignedIn()
        click("客户管道")
        waitForText("张三")
        // The EditableText key limits matches to the status text fields, so a menu option or plain
        // label reading 未联系 is not counted.
        val statusField = hasText("未联系") and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        rule.onAllNodes(statusField)[0].performClick()
        waitForText("已预约")
        click("已预约")
        rule.onAllNodes(hasText("已预约") and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))[0].assertExists()
        // Exactly one field may still read 未联系 after the change.
        rule.onAllNodes(statusField).assertCountEquals(1)
    }
}
