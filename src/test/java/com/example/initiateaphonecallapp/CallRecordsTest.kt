/*
 * CallRecordsTest drives calls through PhoneCallService and checks what reaches CrmBackend: the
 * status, the recording path and the app's broadcasts. Its first test then plays the recording in
 * the call log, adds the number as a contact and calls it back. Before each test the backend's
 * records are cleared, a valid token is set and the phone permissions are granted. FakeMediaStore
 * answers every MediaStore query with the single recording that a test places in it.
 */
package com.example.initiateaphonecallapp

import android.Manifest
import android.os.Looper
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onNodeWithContentDescription
import com.example.initiateaphonecallapp.util.BroadcastConstants
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.initiateaphonecallapp.manager.TokenManager
import com.example.initiateaphonecallapp.service.PhoneCallService
import com.example.initiateaphonecallapp.ui.calllog.CallLogViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CallRecordsTest : AppTest() {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The records are cleared because the backend is shared. Otherwise uploaded() could match a
     * row left by an earlier test.
     */
    @Before fun signedInWithPhonePermissions() {
        backend.callRecords.clear()
        TokenManager.setToken(signIn())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
    }

    /**
     * Creates the service and delivers one start command (flags 0, startId 1), as a startService
     * call with this action and number would.
     */
    private fun callThroughService(phone: String) = Robolectric.buildService(
        PhoneCallService::class.java,
        Intent(app, PhoneCallService::class.java).setAction("ACTION_INITIATE_CALL").putExtra("PHONE_NUMBER", phone)
    ).create().startCommand(0, 1)

    /**
     * Waits up to 10 s for a row with this phone, then returns the first such row.
     */
    private fun uploaded(phone: String): Map<String, Any?> {
        rule.waitUntil(10_000) { backend.callRecords.any { it["phone"] == phone } }
        return backend.callRecords.first { it["phone"] == phone }
    }

    @Test fun endedCallIsUploadedWithItsRecordingAndPlaysInCallLogWhereItsNumberBecomesAContact() {
        // The file is named with the dialled number at its start and holds a few bytes of text.
        val recording = File(tmp.newFolder("MIUI", "sound_recorder", "call_rec"), "13900000003_20261225.mp3").apply { writeText("audio") }
        FakeMediaStore.recording = recording
        // Registers FakeMediaStore under MediaStore.AUTHORITY, so MediaStore queries resolve to
        // it.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // ShadowMediaPlayer needs media info for a data source before it can play it. This one
        // lasts 60 000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        callThroughService("13900000003")
        // An ACTION_CALL activity start is how the test sees that the service dialled.
        assertEquals(Intent.ACTION_CALL, shadowOf(app).nextStartedActivity.action)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Going OFFHOOK and then IDLE acts out an answered call followed by a hang-up. The test
        // then expects an upload and the broadcasts.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(true, uploaded("13900000003")["status"])
        assertEquals(recording.path, uploaded("13900000003")["fileUrl"])
        // Only actions starting with the app's package name are kept, so system broadcasts do not
        // count. Exactly started-then-ended, in that order, is expected.
        assertEquals(listOf(BroadcastConstants.ACTION_CALL_STARTED, BroadcastConstants.ACTION_CALL_ENDED),
            shadowOf(app).broadcastIntents.map { it.action }.filter { it?.startsWith(app.packageName) == true })

        launchSignedIn()
        click("通话记录")
        waitForText("13900000003")
        rule.onNodeWithContentDescription("播放录音").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("暂停播放").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("暂停播放").performClick()
        rule.onNodeWithContentDescription("播放录音").assertExists()
        // Index 0 is the only row. The test types just the name, so the add dialog must already
        // hold the row's number.
        rule.onAllNodesWithContentDescription("添加联系人")[0].performClick()
        type("姓名", "赵六")
        click("添加")
        waitForText("新增成功")
        assertEquals("13900000003", backend.contacts.last()["phone"])
        click("确定")
        // nextStartedService removes one entry from Robolectric's queue, so this loop empties it.
        // The next read then sees only the call-back's service.
        while (shadowOf(app).nextStartedService != null) Unit
        rule.onAllNodesWithContentDescription("回拨")[0].performClick()
        assertEquals("13900000003", shadowOf(app).nextStartedService.getStringExtra("PHONE_NUMBER"))
    }

    /**
     * A record dated 2020 falls outside this week and this month, so only a request without bounds
     * can return it.
     */
    @Test fun allRangeListsRecordsOlderThanThisWeek() {
        backend.callRecords.add(mapOf("id" to 1, "userId" to 1, "phone" to "13900000005", "duration" to 0,
            "status" to true, "fileUrl" to null, "createTime" to "2020-01-01T09:00:00"))
        val viewModel = CallLogViewModel()
        viewModel.loadCallRecords("全部")
        // Each poll idles the main looper, so work posted there by the view model runs while the
        // test waits.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !viewModel.isLoading.value }
        assertEquals(listOf("13900000005"), viewModel.callRecords.value.map { it.phoneNumber })
    }

    @Test fun callThatCannotBeDialledUploadsAsFailed() {
        // With checkActivities on, starting an activity that nothing resolves throws. The
        // ACTION_CALL therefore fails, and the test expects a failed upload and a CALL_FAILED
        // broadcast as the last one.
        shadowOf(app).checkActivities(true)
        callThroughService("13900000004")
        assertEquals(false, uploaded("13900000004")["status"])
        assertEquals(BroadcastConstants.ACTION_CALL_FAILED, shadowOf(app).broadcastIntents.last().action)
    }
}

// MediaStore as CallRecordScanner queries it: the one recording the test puts there.
class FakeMediaStore : ContentProvider() {
    /**
     * Shared static slot. The test sets it before the provider is registered and queried.
     */
    companion object { var recording: File? = null }

    /**
     * Selection, arguments and sort order are ignored, so every query gets the same cursor.
     * MatrixCursor.addRow throws unless the projection has exactly five columns, and the five
     * values fill them in order.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply {
            // lastModified is in milliseconds, so dividing by 1000 gives seconds; 1 700 000 000
            // 123 becomes 1 700 000 000. With no recording set, the cursor is empty.
            recording?.let { addRow(arrayOf<Any>(1L, it.name, it.length(), it.lastModified() / 1000, it.path)) }
        }

    /**
     * Returning true reports the provider as loaded. The write operations change nothing and
     * report no rows.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
