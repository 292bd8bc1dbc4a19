/*
 * Covers the upload of flight logs from the controller's storage. It tests ManualSyncHelper's
 * one-off run, the trackers and back-off that record uploaded and failed files, and LogRules
 * deciding what uploads by itself. It also tests UploadWorker under a synchronous test
 * WorkManager, its scheduler, and the update check. Logs are written under external storage with a
 * name stamp and a modified time set to a chosen age. Results are read back from backend.storage,
 * where each upload lands gzipped under a flight-logs/<workspace>/ key ending in -<name>.gz. setUp
 * resets singletons and signs in, so workspace w1 is ready.
 */
package com.jalritec.sync.upload

import android.app.NotificationManager
import android.os.Environment
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.jalritec.sync.TestApp
import com.jalritec.sync.TestApp.backend
import com.jalritec.sync.TestApp.context
import com.jalritec.sync.TestApp.waitFor
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.flightlogs.LogRules
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.update.UpdateChecker
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Flight logs found on the controller upload through the presigned URL, by hand and in the background. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    /**
     * One clock per test, so each log's name stamp and modified time agree.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        TestApp.resetSingletons()
        TestApp.signIn()
    }

    /** A flight log of the DJI Fly app, named after its flight and last written [ageMs] ago. */
    private fun log(ageMs: Long, text: String = "flight record ${now - ageMs}"): File {
        val stamp = SimpleDateFormat("yyyy-MM-dd_[HH-mm-ss]", Locale.US).format(Date(now - ageMs))
        return File(Environment.getExternalStorageDirectory(), "Android/data/dji.go.v5/files/FlightRecord/DJIFlightRecord_$stamp.txt")
            .apply { parentFile!!.mkdirs(); writeText(text); setLastModified(now - ageMs) }
    }

    /**
     * Finds the upload of file in workspace w1 by its -<name>.gz suffix and returns it un-gzipped
     * as text, or null if there is none, so it can be compared with the file's own text.
     */
    private fun stored(file: File): String? = backend.storage.entries
        .firstOrNull { it.key.startsWith("flight-logs/w1/") && it.key.endsWith("-${file.name}.gz") }
        ?.let { GZIPInputStream(it.value.inputStream()).readBytes().decodeToString() }

    @Test
    fun uploadNowSendsReadyLogsGzippedAndSkipsFreshOnes() = runBlocking {
        // At ten minutes old this log is ready; at one minute the next one is still fresh.
        val ready = log(ageMs = 600_000)
        val fresh = log(ageMs = 60_000)

        val result = ManualSyncHelper(context).performManualSync("w1")

        // Both logs are found, but only the ready one counts as new and uploads; the fresh one
        // shows up as neither failed nor skipped.
        assertEquals(ManualSyncResult(totalFiles = 2, newFiles = 1, uploadedFiles = 1, failedFiles = 0, skippedFiles = 0), result)
        assertEquals(ready.readText(), stored(ready))
        assertNull(stored(fresh))
        assertTrue(UploadedFilesTracker(context).isAlreadyUploaded(ready, "w1"))
        // a log elsewhere whose name is only the end of the uploaded one's is new
        assertFalse(UploadedFilesTracker(context).isAlreadyUploaded(File("/elsewhere", ready.name.removePrefix("DJI")), "w1"))
        // a second run finds nothing new
        assertEquals(0, ManualSyncHelper(context).performManualSync("w1").uploadedFiles)
    }

    @Test
    fun aRefusedUploadIsKeptForRetryBehindABackOff() = runBlocking {
        val refused = log(ageMs = 900_000)
        // With the tokens cleared, no login is left to send with the upload.
        TokenManager(context).clearTokens()

        val result = ManualSyncHelper(context).performManualSync("w1")

        assertEquals(1, result.failedFiles)
        // The failure puts the path in FailedUploadsTracker and starts the back-off, and nothing
        // reaches storage.
        assertTrue(FailedUploadsTracker(context).contains(refused.absolutePath))
        assertTrue(BanTimeManager(context).isBanActive())
        assertNull(stored(refused))
    }

    @Test
    fun rulesDecideWhatUploadsByItself() {
        val rules = LogRules(context)
        // Writes logs 10 minutes, about 12 minutes and four days old, then scans them; they are
        // destructured below in the order scanForLogs returns them.
        val logs = com.jalritec.sync.DJILogScanner().let { scanner ->
            log(600_000); log(700_000); log(4 * 86_400_000L)
            scanner.scanForLogs()
        }
        val (today, other, old) = logs
        // By default only the two recent logs pass the filter, and the four-day-old one is left
        // out.
        assertEquals(listOf(today, other), rules.filter(logs, "w1"))
        // skip removes today's log from the filter and add brings the old one in, so the list
        // becomes other, old.
        rules.skip(today.path)
        rules.add(old.path)
        assertEquals(listOf(other, old), rules.filter(logs, "w1"))
        // Once added, the old log is no longer counted as earlier, while a copy under another path
        // still is, so the rule is keyed on the path.
        assertFalse(rules.isEarlier(old, "w1"))
        assertTrue(rules.isEarlier(logs[2].copy(path = "elsewhere"), "w1"))
    }

    @Test
    fun theBackgroundWorkerUploadsAndPostsItsNotice() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Auto sync is switched on before the worker is enqueued.
        AppSettings.getInstance(context).setAutoSyncEnabled(true)
        val ready = log(ageMs = 800_000)

        val request = OneTimeWorkRequestBuilder<UploadWorker>().build()
        WorkManager.getInstance(context).enqueue(request).result.get()
        waitFor(what = "worker finished") { WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state.isFinished }

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state)
        assertEquals(ready.readText(), stored(ready))
        val notice = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1002)
        // The notice's text is read from the android.text extra, the key Android uses for a
        // notification's content text.
        assertEquals("Synced 1 file successfully", notice.extras.getString("android.text"))
    }

    @Test
    fun theSchedulerKeepsTheWifiOnlyConstraintAndCancels() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val settings = AppSettings.getInstance(context)
        WorkManagerScheduler.schedulePeriodicUpload(context)
        // Scheduling while auto sync is still off leaves nothing scheduled.
        assertFalse("off until switched on", WorkManagerScheduler.isScheduled(context))

        settings.setAutoSyncEnabled(true)
        settings.setWifiOnlyEnabled(true)
        WorkManagerScheduler.updatePeriodicUpload(context)
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(UploadWorker.WORK_NAME).get().single()
        // With Wi-Fi only on, the single unique work requires an UNMETERED network.
        assertEquals(NetworkType.UNMETERED, work.constraints.requiredNetworkType)

        settings.setAutoSyncEnabled(false)
        WorkManagerScheduler.updatePeriodicUpload(context)
        // With auto sync off, updatePeriodicUpload cancels the unique work.
        assertFalse(WorkManagerScheduler.isScheduled(context))
    }

    @Test
    fun anUpdateIsOfferedOnlyWhenNewerThanThisBuild() = runBlocking {
        // refresh fetches the backend's release, and with its default values 2.1.0 is offered and
        // the notice names it.
        UpdateChecker.refresh(context)
        assertEquals("2.1.0", UpdateChecker.available(context)?.name)
        UpdateChecker.notifyIfAvailable(context)
        val notice = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(3001)
        assertEquals("JalriTec Sync 2.1.0 is ready to install.", notice.extras.getString("android.text"))

        // With version_code lowered to 5, no update is offered; finally puts 6 back even if an
        // assertion fails.
        backend.release.addProperty("version_code", 5)
        try {
            UpdateChecker.refresh(context)
            assertNull(UpdateChecker.available(context))
        } finally {
            backend.release.addProperty("version_code", 6)
        }
    }
}
