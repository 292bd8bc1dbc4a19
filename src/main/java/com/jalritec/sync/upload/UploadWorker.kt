/*
 * Runs one background sync pass for WorkManager. It checks the auto-sync setting, fetches the
 * workspace ID and checks network conditions, then shows a foreground notification. Scanned logs
 * are filtered by the uploaded-files tracker, by LogRules and by UploadReadiness. Previously
 * failed files that are still pending are retried first, then the remaining new logs are uploaded.
 * Each upload goes through uploadFileWithRetries, which uses BanTimeManager and
 * FailedUploadsTracker, and any failed upload or thrown exception makes the run return retry.
 */
package com.jalritec.sync.upload

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.flightlogs.LogRules
import com.jalritec.sync.network.RetrofitInstance
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.update.UpdateChecker
import com.jalritec.sync.util.NetworkMonitor
import com.posthog.PostHog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Both the ongoing progress notification and the completion notification post to this channel,
 * which createNotificationChannel registers before the first setForeground call.
 */
private const val NOTIFICATION_CHANNEL_ID = "upload_channel"
private const val NOTIFICATION_ID = 1001

private const val TAG = "JalriTec_UploadWorker"

class UploadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "periodic_upload_worker"
    }

    /**
     * Every field is built per worker instance from the worker's context, so each scheduled run
     * gets fresh helpers.
     */
    private val scanner = DJILogScanner()
    private val uploader = FileUploader(context)
    private val settings = AppSettings.getInstance(context)
    private val networkMonitor = NetworkMonitor(context)
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val failedTracker = FailedUploadsTracker(context)
    private val banTimeManager = BanTimeManager(context)

    /**
     * The whole run executes on the IO dispatcher because it does disk scans, SharedPreferences
     * reads and network calls.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {

        val startTime = System.currentTimeMillis()
        
        // This event is captured before the auto-sync check, so runs that return early because
        // auto-sync is off are still recorded as started.
        PostHog.capture(
            event = "auto_sync_started",
            properties = mapOf(
                "network_type" to if (networkMonitor.isWifiConnected()) "wifi" else "cellular",
                "wifi_only_enabled" to settings.isWifiOnlyEnabled()
            )
        )

        try {
            // Check if auto-sync is enabled
            if (!settings.isAutoSyncEnabled()) {
                // Returning success here avoids backoff retries, and the periodic schedule simply
                // runs the worker again next interval.
                return@withContext Result.success()
            }

            TokenManager(applicationContext)
            
            // Fetch workspace ID from API
            var workspaceId: String? = null
            // API errors and exceptions are only logged here, so both cases fall through to the
            // null check below instead of reaching the outer catch.
            try {
                val api = RetrofitInstance.getAuthenticatedApiService(applicationContext)
                val response = api.getWorkspace()
                if (response.isSuccessful && response.body() != null) {
                    workspaceId = response.body()!!.id
                } else {
                    Log.e(TAG, "Failed to fetch workspace from API: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception fetching workspace from API", e)
            }

            if (workspaceId == null) {
                Log.e(TAG, "No workspace ID available, cannot perform sync")
                // Without a workspace ID, no tracker or upload call can proceed, because the
                // trackers reject blank IDs. The run ends as a failure rather than a backoff
                // retry.
                return@withContext Result.failure()
            }

            // Check network conditions
            val wifiOnlyEnabled = settings.isWifiOnlyEnabled()
            if (!networkMonitor.canSync(wifiOnlyEnabled)) {
                // Retry asks WorkManager to rerun this work after backoff, when the network may
                // satisfy the Wi-Fi-only setting.
                return@withContext Result.retry()
            }

            // Refresh update cache, then notify the user if the cached result
            // says an update is available.
            UpdateChecker.refresh(applicationContext)
            UpdateChecker.notifyIfAvailable(applicationContext)

            createNotificationChannel()
            // The notification channel must exist before this notification is posted. Going
            // foreground before the scan keeps the worker running through long scans and uploads.
            setForeground(createForegroundInfo("Scanning for flight logs..."))

            // Scan for flight logs
            val allLogs = scanner.scanForLogs()

            if (allLogs.isEmpty()) {
                return@withContext Result.success()
            }

            // Filter out already uploaded files
            val tracker = UploadedFilesTracker(applicationContext)
            // Matching is by file name, case-insensitive, so a log already uploaded from another
            // directory with the same name is also excluded.
            val unuploadedLogs = tracker.filterNewFiles(allLogs, workspaceId)

            // Drop files excluded by rules
            val logsToUpload = LogRules(applicationContext).filter(unuploadedLogs, workspaceId)

            // Only upload files that are ready
            val readyLogs = UploadReadiness.filterReady(logsToUpload)
            // For example, if 10 logs pass the rules and 7 are ready, 3 are counted as not ready
            // for the analytics event.
            val skippedDueToReadiness = logsToUpload.size - readyLogs.size

            if (readyLogs.isEmpty()) {
                return@withContext Result.success()
            }

            // Get failed files that are ready and still pending upload
            val readyFailedFiles = UploadReadiness.filterReadyFiles(failedTracker.getAllAsFiles())
                .filter { file ->
                    logsToUpload.any { it.path == file.absolutePath }
                }

            // Both counters accumulate across the retry loop and the new-files loop, and they
            // decide the notification, the settings update and the returned Result.
            var uploadedCount = 0
            var failedCount = 0

            // Upload failed files first
            readyFailedFiles.forEachIndexed { index, file ->
                setForegroundAsync(createForegroundInfo(
                    "Retrying ${index + 1} of ${readyFailedFiles.size} failed files..."
                ))
                
                // The FlightLog is rebuilt from the file on disk, so extension and relativePath
                // are empty and only name, path, size and lastModified carry real values.
                val log = DJILogScanner.FlightLog(
                    name = file.name,
                    path = file.absolutePath,
                    size = file.length(),
                    extension = "",
                    lastModified = file.lastModified(),
                    relativePath = ""
                )
                
                val success = uploadFileWithRetries(log, workspaceId)
                // On success, the path leaves the failed tracker. On failure, it stays there
                // because uploadFileWithRetries adds it again.
                if (success) {
                    uploadedCount++
                    failedTracker.remove(file.absolutePath)
                } else {
                    failedCount++
                }
            }

            // Upload new files
            val newReadyLogs = readyLogs.filter { log ->
                !readyFailedFiles.any { it.absolutePath == log.path }
            }
            
            // This total numbers the progress text across both loops. For example, with 2 retries
            // and 5 new logs, the first new log shows "Syncing 3 of 7 files...".
            val totalToUpload = readyFailedFiles.size + newReadyLogs.size

            newReadyLogs.forEachIndexed { index, log ->
                setForegroundAsync(createForegroundInfo(
                    "Syncing ${readyFailedFiles.size + index + 1} of $totalToUpload files..."
                ))
                
                val success = uploadFileWithRetries(log, workspaceId)
                if (success) {
                    uploadedCount++
                } else {
                    failedCount++
                }
            }

            // This count lumps together logs already uploaded, logs excluded by rules and logs not
            // ready. For example, 20 scanned with 5 ready gives 15 skipped.
            val skippedCount = allLogs.size - readyLogs.size

            // Update last sync time and total files synced
            if (uploadedCount > 0) {
                // The totals and the last sync time change only when at least one file was
                // uploaded, so a run where every upload failed leaves them untouched.
                settings.incrementTotalFilesSynced(uploadedCount)
                settings.setLastSyncTime()
            }

            val durationMs = System.currentTimeMillis() - startTime
            PostHog.capture(
                event = "auto_sync_completed",
                properties = mapOf(
                    "uploaded_count" to uploadedCount,
                    "failed_count" to failedCount,
                    "skipped_count" to skippedCount,
                    "total_files" to allLogs.size,
                    "new_files" to readyLogs.size,
                    "not_ready_count" to skippedDueToReadiness,
                    "duration_ms" to durationMs,
                    "network_type" to if (networkMonitor.isWifiConnected()) "wifi" else "cellular",
                    "has_failures" to (failedCount > 0)
                )
            )

            // Show completion notification
            if (uploadedCount > 0) {
                // The completion notification is shown only when something uploaded, so a run with
                // only failures produces no completion notification.
                showCompletionNotification(uploadedCount, failedCount)
            }

            // Return Result based on success
            return@withContext if (failedCount > 0) Result.retry() else Result.success()

        } catch (e: Exception) {
            // Any exception thrown outside the per-file retry handling ends up here and turns the
            // whole run into a retry.
            Log.e(TAG, "Background sync failed", e)
            
            val durationMs = System.currentTimeMillis() - startTime

            PostHog.capture(
                event = "auto_sync_failed",
                properties = mapOf(
                    "error_type" to e.javaClass.simpleName,
                    "error_message" to (e.message ?: "Unknown error"),
                    "duration_ms" to durationMs,
                    "network_type" to if (networkMonitor.isWifiConnected()) "wifi" else "cellular"
                )
            )
            
            Result.retry()
        }
    }

    /**
     * This makes up to 3 attempts 5 seconds apart, and each attempt first waits out an active ban.
     * An Error result or a thrown exception sets a new ban time, and on the third attempt it
     * records the path as failed and returns false.
     */
    private suspend fun uploadFileWithRetries(log: DJILogScanner.FlightLog, workspaceId: String): Boolean {
        val maxRetries = 3
        val retryDelayMs = 5000L

        repeat(maxRetries) { attempt ->
            try {
                // Check ban time before upload
                if (banTimeManager.isBanActive()) {
                    // Because every error sets a ban time, the attempt after a failure can be held
                    // back by this wait as well as by the 5-second delay.
                    banTimeManager.waitForBanPeriod()
                }

                val result = uploader.uploadFile(log, workspaceId)
                
                if (result is UploadResult.Success) {
                    return true
                } else if (result is UploadResult.Error) {
                    Log.e(TAG, "Upload failed (attempt ${attempt + 1}/$maxRetries): ${result.message}")
                    
                    // Set ban time on error
                    banTimeManager.setBanTime()
                    
                    // Attempts are numbered 0 to 2, so only attempt 2 records the failure and
                    // stops. Earlier attempts fall through to the delay.
                    if (attempt == maxRetries - 1) {
                        // Last attempt failed, add to failed tracker
                        failedTracker.add(log.path)
                        return false
                    }
                    
                    // Wait before retry
                    delay(retryDelayMs)
                } else {
                    // A result that is neither Success nor Error, such as Progress, gets no delay
                    // and no ban. The loop moves straight to the next attempt.
                    Log.w(TAG, "Unexpected result type: ${result.javaClass.simpleName}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception during upload attempt ${attempt + 1}/$maxRetries", e)
                
                // Set ban time on exception
                banTimeManager.setBanTime()
                
                if (attempt == maxRetries - 1) {
                    failedTracker.add(log.path)
                    return false
                }
                
                delay(retryDelayMs)
            }
        }
        
        // This is reached only when the last attempt returned neither Success nor Error. In that
        // case the path is not added to the failed tracker.
        return false
    }

    private fun createForegroundInfo(message: String): ForegroundInfo {
        // The notification is ongoing, so the user cannot swipe it away while the worker runs in
        // the foreground.
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("JalriTec Sync")
            .setContentText(message)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()

        // Every progress update uses NOTIFICATION_ID, so it replaces the one ongoing notification instead
        // of stacking new ones.
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    private fun showCompletionNotification(uploadedCount: Int, failedCount: Int) {
        // For example, 1 uploaded and 2 failed gives "Synced 1 file, 2 failed", while 3 uploaded
        // and 0 failed gives "Synced 3 files successfully".
        val message = if (failedCount > 0) {
            "Synced $uploadedCount file${if (uploadedCount == 1) "" else "s"}, $failedCount failed"
        } else {
            "Synced $uploadedCount file${if (uploadedCount == 1) "" else "s"} successfully"
        }

        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Sync Complete")
            .setContentText(message)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setAutoCancel(true)
            .build()

        // Uses id 1002, so it stays visible after the foreground notification NOTIFICATION_ID is removed when
        // the work ends.
        notificationManager.notify(1002, notification)
    }

    /**
     * This is called on every run that reaches the scan. Creating a channel with an ID that
     * already exists updates that channel rather than adding a second one.
     */
    private fun createNotificationChannel() {
        // IMPORTANCE_LOW posts these notifications without sound.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "File Sync",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Background file sync notifications"
        }
        notificationManager.createNotificationChannel(channel)
    }
}
