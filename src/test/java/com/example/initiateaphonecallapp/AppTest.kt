/*
 * AppTest is a Robolectric base class for the app's UI tests against CrmBackend. It clears the
 * saved token before every test and launches MainActivity through ActivityScenario. It can sign in
 * over the real AuthRepository and open the home screen the way a saved auto-login does. The
 * subclasses drive the screens only through the text and the type and click helpers below.
 */
package com.example.initiateaphonecallapp

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import com.example.initiateaphonecallapp.data.repository.AuthRepository
import com.example.initiateaphonecallapp.manager.PreferenceManager
import com.example.initiateaphonecallapp.manager.TokenManager
import com.example.initiateaphonecallapp.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubs.CrmBackend
import java.time.Duration

// The app against the backend stand-in, started once and shared by all tests.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * The lazy start happens on first use, and RetrofitClient.baseUrl is set to the server's
         * URL at that moment. Every later test in the same JVM reuses that server and its lists.
         */
        val backend: CrmBackend by lazy { CrmBackend().apply { start() }.also { RetrofitClient.baseUrl = it.url } }
    }

    /**
     * An empty rule launches no activity of its own; it finds the Compose content of whatever
     * ActivityScenario starts.
     */
    @get:Rule val rule = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun setUpApp() {
        // Reading backend forces the lazy start before any test code sends a request.
        backend
        TokenManager.clearToken()
        // Registers an external storage directory, so code asking the environment for one gets a
        // path under the test sandbox.
        ShadowEnvironment.addExternalDir("storage")
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    // Opens the app signed in, as a saved auto-login does: LoginViewModel signs in after its second.
    fun launchSignedIn(token: String = signIn()): ActivityScenario<MainActivity> {
        // The credentials are saved with both remember-me and auto-login. The token is then
        // cleared, so the signed-in state has to come from the saved login rather than from a
        // token still held in TokenManager.
        PreferenceManager.initialize(app)
        PreferenceManager.saveLoginInfo("admin", "admin123", token, rememberMe = true, autoLogin = true)
        TokenManager.clearToken()
        return launch().also {
            rule.waitForIdle()
            // Robolectric's paused main looper runs delayed tasks only when its clock moves, and
            // waitForIdle does not move it. The one-second advance is what lets the delayed
            // auto-login run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Waiting for any text containing "WebSocket" is the sign that the home screen has
            // appeared.
            waitForText("WebSocket", substring = true)
        }
    }

    /**
     * Blocks on a real login. getOrThrow and the !! fail the test at once if the login fails or
     * returns no token.
     */
    fun signIn(): String = runBlocking { AuthRepository().login("admin", "admin123") }.getOrThrow().token!!

    /**
     * Polls for up to 10 000 ms and throws a timeout if no node with that text appears.
     */
    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Requiring a set-text action picks the input field rather than another node with the same
     * words. Replacement overwrites the whole content, so retyping a field does not append.
     */
    fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
    fun click(text: String) = rule.onNodeWithText(text).performClick()
}
