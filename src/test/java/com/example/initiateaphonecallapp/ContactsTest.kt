/*
 * ContactsTest covers the contacts screen from seeded backend data: listing, a rejected empty add,
 * a successful add, and calling a contact through PhoneCallService. It also drives
 * ContactsViewModel directly to show that a successful add leaves no error. Finally it checks that
 * the retry button reloads once the token becomes valid. Contacts persist in the shared backend
 * across tests, so each test adds its own names.
 */
package com.example.initiateaphonecallapp

import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.initiateaphonecallapp.manager.TokenManager
import com.example.initiateaphonecallapp.ui.contact.ContactsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ContactsTest : AppTest() {
    @Test fun listAddAndCallContacts() {
        // The contact is added to the backend before launch, so the first load of the list
        // includes it.
        backend.contacts.add(mapOf("name" to "钱七", "phone" to "13700000007"))
        launchSignedIn()
        click("联系人")
        waitForText("钱七")
        rule.onNodeWithContentDescription("添加联系人").performClick()
        // Pressing 添加 with both fields empty must show the validation text without sending
        // anything.
        click("添加")
        waitForText("姓名和电话不能为空")
        type("姓名", "孙八")
        type("电话", "13700000008")
        click("添加")
        waitForText("新增成功")
        click("确定")
        waitForText("孙八")

        // Empties Robolectric's queue of started services, so the assertions below see only the
        // call button's start.
        while (shadowOf(app).nextStartedService != null) Unit
        // Index 0 is expected to be the contact seeded first, 钱七.
        rule.onAllNodesWithContentDescription("拨打电话")[0].performClick()
        assertEquals("13700000007", shadowOf(app).nextStartedService.getStringExtra("PHONE_NUMBER"))
        // Exactly one service start per click; the queue is empty after it.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun addedContactLeavesNoError() {
        // No screen signs in here, so the token is set directly before the view model's request.
        TokenManager.setToken(signIn())
        val viewModel = ContactsViewModel()
        viewModel.addContact("吴十", "13700000010")
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !viewModel.isLoading.value }
        assertEquals(200, viewModel.addContactResult.value?.code)
        assertNull(viewModel.errorMessage.value)
        // Removes the added contact, because the backend and its lists outlive this test.
        backend.contacts.removeIf { it["name"] == "吴十" }
    }

    @Test fun retryLoadsAgainAfterABackendError() {
        backend.contacts.add(mapOf("name" to "周九", "phone" to "13700000009"))
        // An invalid token makes the contact load fail, which brings up the retry button.
        launchSignedIn(token = "not-a-token")
        click("联系人")
        // The retry button's text is read from its own node, as the button merges it with its icon.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("重试", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // A valid token is set before the retry, so the second load succeeds and shows the seeded
        // contact.
        TokenManager.setToken(signIn())
        rule.onNodeWithText("重试", useUnmergedTree = true).performClick()
        waitForText("周九")
    }
}
