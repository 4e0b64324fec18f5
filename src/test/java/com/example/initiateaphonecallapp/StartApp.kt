/*
 * Launches MainActivity against the configured backend and checks that the SMS login option is
 * present. It then draws the whole window into a bitmap and saves it as a PNG.
 */
package com.example.initiateaphonecallapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.example.initiateaphonecallapp.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

// The start: MainActivity under Robolectric against the backend at RetrofitClient.baseUrl (this
// machine's stand-in by default); what the screen shows goes to target/screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * An empty compose rule starts no activity of its own; it finds the Compose content of the
     * activity that ActivityScenario launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        ShadowEnvironment.addExternalDir("storage")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("使用短信登录").assertExists()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Bitmap.createBitmap throws when the width or height is zero, so the decor view must
            // already be laid out at this point.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target folder must exist. PNG
            // is lossless, so the quality argument of 100 is ignored.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
