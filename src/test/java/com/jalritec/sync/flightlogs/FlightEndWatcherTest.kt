/*
 * Drives the FlightEndWatcher service against a flight log dated 40 seconds back, once with the
 * app hidden and once with it open, polling up to 30 s for the result. Each test starts the
 * service itself. tearDown destroys it and marks the app hidden, so the next test starts from the
 * same state.
 */
package com.jalritec.sync.flightlogs

import android.app.NotificationManager
import android.os.Environment
import com.jalritec.sync.TestApp
import com.jalritec.sync.TestApp.context
import com.jalritec.sync.photos.EnginePhase
import com.jalritec.sync.photos.SyncEngine
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A flight log that goes quiet ends a flight: a notice while the app is hidden, the copy while it is open. */
@RunWith(RobolectricTestRunner::class)
class FlightEndWatcherTest {
    /**
     * A getter, so the shadow belongs to the notification manager of the current test's context.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val service = Robolectric.buildService(FlightEndWatcher::class.java)

    @Before
    fun setUp() {
        // Singletons are reset first so signIn writes into settings bound to this test's
        // Application.
        TestApp.resetSingletons()
        TestApp.signIn()
        TestApp.host()
        // last written 40 s ago: in flight when the watch begins, over once 45 quiet seconds have passed
        val at = System.currentTimeMillis() - 40_000
        // The file name carries the write time in this exact pattern under the FlightRecord
        // folder.
        val stamp = SimpleDateFormat("yyyy-MM-dd_[HH-mm-ss]", Locale.US).format(Date(at))
        File(Environment.getExternalStorageDirectory(), "Android/data/dji.pilot2/files/FlightRecord/DJIFlightRecord_$stamp.txt")
            .apply { parentFile!!.mkdirs(); writeText("flight"); setLastModified(at) }
    }

    @After
    fun tearDown() {
        service.destroy()
        FlightEndWatcher.appHidden()
    }

    @Test
    fun whileTheAppIsHiddenTheFlightFinishedNoticeIsPosted() {
        FlightEndWatcher.appHidden()
        service.create().startCommand(0, 1)
        TestApp.waitFor(30_000, "the notice") { notifications.getNotification(2003) != null }
        assertEquals("Flight finished", notifications.getNotification(2003).extras.getString("android.title"))
        // The engine stays idle: while the app is hidden, the watcher only posts the notice.
        assertEquals(EnginePhase.IDLE, SyncEngine.state.value.phase)
    }

    @Test
    fun whileTheAppIsOpenTheCopyStarts() {
        FlightEndWatcher.appOpened(context)
        service.create().startCommand(0, 1)
        TestApp.waitFor(30_000, "a sync run") { SyncEngine.state.value.phase != EnginePhase.IDLE }
        assertNull(notifications.getNotification(2003))
    }
}
