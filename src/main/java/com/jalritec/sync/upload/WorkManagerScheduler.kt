package com.jalritec.sync.upload

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.jalritec.sync.settings.AppSettings
import java.util.concurrent.TimeUnit

/**
 * Utility object for scheduling and managing background file uploads via WorkManager.
 *
 * Provides centralized control over automatic sync behavior with settings-aware logic:
 * - Checks AppSettings.isAutoSyncEnabled before scheduling
 * - Respects AppSettings.isWifiOnlyEnabled for network constraints
 * - Cancels scheduled work from [updatePeriodicUpload] when auto-sync is disabled
 *
 * ## Usage
 *
 * ### Schedule automatic uploads during app initialization:
 * ```kotlin
 * WorkManagerScheduler.schedulePeriodicUpload(context)
 * ```
 *
 * ### Reschedule after settings change (cancel old, create new):
 * ```kotlin
 * WorkManagerScheduler.schedulePeriodicUpload(context, replaceExisting = true)
 * ```
 *
 * ### Update schedule when settings change (automatic handling):
 * ```kotlin
 * WorkManagerScheduler.updatePeriodicUpload(context)
 * ```
 *
 * ### Cancel scheduled uploads:
 * ```kotlin
 * WorkManagerScheduler.cancelPeriodicUpload(context)
 * ```
 *
 * ### Check if uploads are scheduled:
 * ```kotlin
 * val isScheduled = WorkManagerScheduler.isScheduled(context)
 * ```
 *
 * ## Settings Dependencies
 *
 * - **autoSyncEnabled**: When `true`, [schedulePeriodicUpload] schedules work. When `false`, it schedules nothing.
 * - **wifiOnlyEnabled**: Sets NetworkType.UNMETERED (Wi-Fi only) vs NetworkType.CONNECTED (any network)
 *
 * ## Worker Configuration
 *
 * - **Interval**: 15 minutes (WorkManager minimum for periodic work)
 * - **Constraints**: Network type based on settings
 * - **Policy**: ExistingPeriodicWorkPolicy.KEEP by default, REPLACE when replaceExisting is true
 */
private const val TAG = "JalriTec_WorkScheduler"

object WorkManagerScheduler {

    /**
     * Schedule periodic upload work with network constraints
     *
     * This method respects the auto-sync setting and will NOT schedule work if auto-sync is disabled.
     *
     * @param context Application context
     * @param replaceExisting If true, cancels existing work and schedules new one. If false, keeps existing if already scheduled.
     */
    fun schedulePeriodicUpload(context: Context, replaceExisting: Boolean = false) {
        val settings = AppSettings.getInstance(context)

        // Don't schedule if auto-sync is disabled
        if (!settings.isAutoSyncEnabled()) {
            // Returns without cancelling work that is already scheduled. Use updatePeriodicUpload
            // or cancelPeriodicUpload to stop it.
            return
        }

        val networkType = if (settings.isWifiOnlyEnabled()) {
            // UNMETERED accepts any unmetered network, not only Wi-Fi.
            NetworkType.UNMETERED
        } else {
            NetworkType.CONNECTED
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .build()

        // 15 minutes is WorkManager's minimum periodic interval. The tag equals the unique work
        // name that cancelPeriodicUpload and isScheduled look up.
        val uploadWorkRequest = PeriodicWorkRequest.Builder(
            UploadWorker::class.java, 15, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .addTag(UploadWorker.WORK_NAME)
            .build()

        val existingPolicy = if (replaceExisting) {
            ExistingPeriodicWorkPolicy.REPLACE
        } else {
            // KEEP leaves the existing request and its old network constraint unchanged. A changed
            // Wi-Fi setting takes effect only through REPLACE.
            ExistingPeriodicWorkPolicy.KEEP
        }

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UploadWorker.WORK_NAME,
            existingPolicy,
            uploadWorkRequest
        )
    }


    /**
     * Cancel periodic upload work
     */
    fun cancelPeriodicUpload(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UploadWorker.WORK_NAME)
    }

    /**
     * Update periodic upload work when settings change
     * This replaces existing work if auto-sync is enabled, otherwise cancels it
     */
    fun updatePeriodicUpload(context: Context) {
        val settings = AppSettings.getInstance(context)
        if (settings.isAutoSyncEnabled()) {
            // REPLACE makes the current Wi-Fi-only setting apply to the new request.
            schedulePeriodicUpload(context, replaceExisting = true)
        } else {
            cancelPeriodicUpload(context)
        }
    }

    /**
     * Check if periodic upload work is scheduled
     */
    fun isScheduled(context: Context): Boolean {
        val workInfos = WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(UploadWorker.WORK_NAME)
            .get()
        // Periodic work returns to ENQUEUED between runs, so it counts as scheduled until it is
        // cancelled. An empty list gives false.
        return workInfos.any { !it.state.isFinished }
    }
}
