/*
 * Launches MainActivity against the shared backend, saves a screenshot of its window and prints
 * every text on screen. host must run before the launch, and the screenshot is taken inside
 * onActivity once the compose rule has gone idle.
 */
package com.jalritec.sync

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the backend stand-in on 127.0.0.1, then the app's own Application and MainActivity in
 * Robolectric, pointed at it. Saves a screenshot of the first screen and prints the screen's text.
 * Run by `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`; not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
class Start {
    /**
     * An empty rule, because ActivityScenario starts the activity; the rule only waits for and
     * reads compositions.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        println("Backend stand-in at ${TestApp.backend.url}")
        TestApp.host()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            rule.waitForIdle()
            val window = activity.window
            val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
            // PixelCopy reports through a callback on the main looper. Idling that looper lets the
            // copy finish before the bitmap is saved.
            PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            // The folder comes from the shot.dir system property and is target when the property
            // is unset.
            val shot = File(System.getProperty("shot.dir", "target"), "start.png")
            shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${shot.absolutePath}")
        }
        // The unmerged tree lists each text node on its own, including texts merged into buttons.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println("Screen: $it") }
    }
}
