/*
 * Drives the app through MainActivity with the Compose test rule on a large landscape screen,
 * against TestApp's backend. Tests assert both what appears on screen and the state left in
 * TokenManager, AppSettings, FlightStore, WorkManager and the backend's records. Each test resets
 * singletons and installs a synchronous test WorkManager, then opens activities through launch(),
 * which records every scenario so closeActivities can close it afterwards. Screens load through
 * network calls and background runs, so steps wait for text with waitForText rather than asserting
 * at once. Nodes are found by their visible text, so a changed label breaks these tests.
 */
package com.jalritec.sync.ui

import android.os.Environment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.jalritec.sync.MainActivity
import com.jalritec.sync.TestApp
import com.jalritec.sync.TestApp.backend
import com.jalritec.sync.TestApp.context
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.photos.FlightStore
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.photos.dji.UsbAttachActivity
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.settings.ThemeMode
import com.jalritec.sync.upload.BanTimeManager
import com.jalritec.sync.upload.WorkManagerScheduler
import java.io.File
import kotlinx.coroutines.Dispatchers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app's screens through MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppScreensTest {
    /**
     * Effects run on the main dispatcher, as in the app, so coroutines that a network reply resumes go back to
     * the main thread instead of running on the reply's thread.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)

    @Before
    fun setUp() {
        TestApp.resetSingletons()
        // A synchronous executor makes the work that Settings schedules or cancels take effect
        // before the next assertion reads it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Activities left open would keep their screens in the next test's compose roots. */
    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /**
     * Calls TestApp.host() before the activity starts and adds the scenario to the list closed
     * after the test.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        TestApp.host()
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /**
     * Polls until some node contains text as a substring; after timeoutMs, waitUntil throws and
     * the test fails.
     */
    private fun waitForText(text: String, timeoutMs: Long = 15_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches the text only on a clickable node, so the same words shown elsewhere as plain text
     * do not make the match ambiguous.
     */
    private fun button(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasClickAction())

    private fun signInOnScreen(email: String, password: String) {
        rule.onNodeWithText("E-mail").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        button("Sign in").performClick()
    }

    /** A DJI Pilot flight log written 15 minutes ago: ready to upload. */
    private fun readyLog(): File {
        // The stamp follows the yyyy-MM-dd_[HH-mm-ss] pattern used in log names, and the file's
        // modified time is set to the same moment, 900 000 ms ago.
        val stamp = SimpleDateFormat("yyyy-MM-dd_[HH-mm-ss]", Locale.US).format(Date(System.currentTimeMillis() - 900_000))
        return File(Environment.getExternalStorageDirectory(), "DJI/dji.pilot2/FlightRecord/DJIFlightRecord_$stamp.txt")
            .apply { parentFile!!.mkdirs(); writeText("log"); setLastModified(System.currentTimeMillis() - 900_000) }
    }

    @Test
    fun signInReachesTheWorkspaceChooserAndAChoiceReachesFlights() {
        launch()
        signInOnScreen("manager@example.com", "manager-pass")
        waitForText("Choose a workspace")
        // The saved workspace id then shows that Roof Checks is w2.
        rule.onNodeWithText("Roof Checks").performClick()
        waitForText("No flights yet")

        assertEquals("w2", TokenManager(context).getWorkspaceId())
        // three workspaces: the menu offers the switch
        rule.onNodeWithText("Switch workspace").assertExists()
    }

    @Test
    fun aSavedLoginWithoutAChosenWorkspaceStartsAtTheChooser() {
        TestApp.signIn()
        // a new sign-in has no workspace chosen yet
        TokenManager(context).run { saveTokens(getAccessToken()!!, getRefreshToken()!!, getUserId()!!, getUsername()!!, getWorkspaceId()!!) }
        launch()
        waitForText("Choose a workspace")
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        launch()
        // Login calls are counted before and after the empty submit, which shows the form refused
        // it without calling the server.
        val logins = backend.calls.count { it == "POST /v1/auth/mobile-login" }
        button("Sign in").performClick()
        rule.onNodeWithText("Enter your e-mail and your password.").assertExists()
        assertEquals(logins, backend.calls.count { it == "POST /v1/auth/mobile-login" })

        signInOnScreen("manager@example.com", "not-it")
        waitForText("Wrong e-mail or password.")
        assertFalse(TokenManager(context).isLoggedIn)
    }

    @Test
    fun aRefusedTokenRefreshShowsTheToastAndReturnsToLogin() {
        TestApp.signIn(email = "pilot@example.com", password = "pilot-pass")
        // Revoking the sessions makes the saved refresh fail at launch; the app then shows the
        // toast, clears the login and returns to the sign-in screen.
        backend.revokeSessions("pilot@example.com")
        launch()
        waitForText("Use your JalriTec account")
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast())
        assertFalse(TokenManager(context).isLoggedIn)
    }

    @Test
    fun signOutReturnsToLogin() {
        TestApp.signIn()
        launch()
        waitForText("No flights yet")
        button("Sign out").performClick()
        waitForText("Use your JalriTec account")
        assertFalse(TokenManager(context).isLoggedIn)
    }

    @Test
    fun theSidebarOpensLogsSettingsAndHelp() {
        TestApp.signIn()
        launch()
        waitForText("No flights yet")
        button("Flight logs").performClick()
        waitForText("No flight logs on this controller yet")
        button("Settings").performClick()
        waitForText("Upload on Wi-Fi only")
        button("Help").performClick()
        waitForText("Run the drone check")
    }

    @Test
    fun theDarkThemeIsKeptAcrossARestart() {
        TestApp.signIn()
        launch().use {
            button("Settings").performClick()
            waitForText("Always use dark theme")
            // The second selectable option is the dark theme. use closes this activity before the
            // relaunch, so the choice must come back from storage.
            rule.onAllNodes(isSelectable())[1].performScrollTo().performClick()
        }
        assertEquals(ThemeMode.DARK, AppSettings(context).getThemeMode())
        // A fresh activity reads the stored theme, and the same option must come up selected.
        launch()
        button("Settings").performClick()
        waitForText("Always use dark theme")
        rule.onAllNodes(isSelectable())[1].performScrollTo().assertIsSelected()
    }

    @Test
    fun settingsSwitchesScheduleAndCancelTheUploadWorker() {
        TestApp.signIn()
        launch()
        button("Settings").performClick()
        waitForText("Upload flight logs in the background")
        // the storage rows: no photo copies wait on this controller
        waitForText("None")
        // the switches in order: flight-end notice, Wi-Fi only, background upload, 3D map
        val background = rule.onAllNodes(isToggleable())[2]
        // Turning the switch on schedules the upload worker and turning it off cancels it; with
        // the synchronous executor, each change shows at once.
        background.performScrollTo().performClick()
        assertTrue(WorkManagerScheduler.isScheduled(context))
        background.performClick()
        assertFalse(WorkManagerScheduler.isScheduled(context))
    }

    @Test
    fun aRunShowsItsFlightAndPickingAJobMovesIt() {
        TestApp.signIn()
        val card = TestApp.card()
        val now = System.currentTimeMillis()
        // Two photos half an hour old at one spot form one flight. The Flights screen starts a run
        // by itself, and 30 s are allowed for the card to offer Choose job.
        repeat(2) { TestApp.photo(card, "P_000$it.JPG", 51.49, -0.20, now - 1_800_000 + it * 10_000) }
        launch()
        waitForText("Choose job", 30_000)

        button("Choose job").performClick()
        waitForText("Harbour deck")
        rule.onNodeWithText("Harbour deck").performClick()
        waitForText("Change job")
        // Picking Harbour deck assigns job j1, which is read back from the store.
        assertEquals("j1", FlightStore.get(context).all().single().job?.jobId)
    }

    @Test
    fun uploadNowOnLogsUploadsAReadyLog() {
        TestApp.signIn()
        // offline: the Flights screen does not upload the log by itself
        TestApp.offline()
        val log = readyLog()
        launch()
        button("Flight logs").performClick()
        waitForText("1 waiting")
        // Upload now sends the ready log, which the backend stores under a key ending in
        // -<name>.gz.
        button("Upload now").performClick()
        waitForText("1 uploaded")
        assertTrue(backend.storage.keys.any { it.endsWith("-${log.name}.gz") })
    }

    @Test
    fun aResumeDuringTheFlightsScreensLogUploadDoesNotStopLaterUploads() {
        TestApp.signIn()
        // a failed upload moments ago: the next one waits out the back-off
        BanTimeManager(context).setBanTime()
        val log = readyLog()
        val scenario = launch()
        waitForText("Waiting to upload")
        // the start's own resume restarted the log effect while its upload waited out the back-off
        TestApp.waitFor(15_000, "the back-off") { !BanTimeManager(context).isBanActive() }
        // a later resume uploads
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Uploaded", 20_000)
        assertTrue(backend.storage.keys.any { it.endsWith("-${log.name}.gz") })
    }

    @Test
    fun helpRunsTheDroneCheckAndShowsTheRefusedRegistration() {
        TestApp.signIn()
        TestApp.photo(TestApp.card(), "H_0001.JPG", 51.5, -0.12, System.currentTimeMillis())
        launch()
        button("Help").performClick()
        waitForText("could not register")
        // the check waits while the run that Flights started copies and uploads
        TestApp.waitFor(what = "the run") { !SyncEngine.isBusy() }
        button("Run the drone check").performClick()
        waitForText("Run it again")
        rule.onNodeWithText("Copy one photo off the drone").assertExists()
        // Each of the four steps is marked by an element described as Passed.
        assertEquals(4, rule.onAllNodesWithContentDescription("Passed").fetchSemanticsNodes().size)
    }

    @Test
    fun theUpdateBannerOpensTheReleaseNotes() {
        TestApp.signIn()
        launch()
        waitForText("Update available: 2.1.0")
        button("What's new").performClick()
        // The button starts WhatsNewActivity by intent; the shadow application records that
        // intent, and the test launches the activity from it to check its text.
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(WhatsNewActivity::class.java.name, started.component?.className)
        // Added to scenarios so it is closed after the test, like the main activity.
        scenarios += ActivityScenario.launch<WhatsNewActivity>(started)
        waitForText("Flight cards show the map credits left.")
    }

    @Test
    fun attachingTheControllersUsbAccessoryOpensTheApp() {
        TestApp.host()
        // Creating UsbAttachActivity alone must start MainActivity, which is read from the next
        // started intent.
        Robolectric.buildActivity(UsbAttachActivity::class.java).setup()
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
    }
}
