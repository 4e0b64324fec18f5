/*
 * HomeTest covers the home screen's socket: a pushed CALL message must start PhoneCallService with
 * that number, and an invalid token must show the error status.
 */
package com.example.initiateaphonecallapp

import com.example.initiateaphonecallapp.service.PhoneCallService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    @Test fun callOrderOverWebSocketPlacesTheCall() {
        launchSignedIn()
        waitForText("WebSocket 已连接")
        // The pushed message goes through HomeViewModel's callback, which lists it and, being a
        // call with a phone, dials.
        backend.push("""{"type":"call","phone":"13900000002"}""")
        waitForText("收到 1 条消息")
        // The started service's class, action and number extra must match what PhoneCallService
        // expects.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PhoneCallService::class.java.name, intent.component?.className)
        assertEquals("ACTION_INITIATE_CALL", intent.action)
        assertEquals("13900000002", intent.getStringExtra("PHONE_NUMBER"))
    }

    @Test fun refusedSocketShowsError() {
        launchSignedIn(token = "not-a-token")
        waitForText("WebSocket 连接错误")
    }
}
