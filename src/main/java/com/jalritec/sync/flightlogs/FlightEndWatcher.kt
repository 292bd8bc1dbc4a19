/*
 * Runs a foreground service that polls flight log folders and feeds recently changed log files
 * into a FlightEndDetector. The detector's Started events are only reported; each Finished event
 * either starts the photo copy directly or shows a high-priority notice. The companion object is
 * the entry point: appOpened and appHidden track whether the app is on screen, ensure checks the
 * switches off the calling thread before starting the service, and stop ends it. The watch loop
 * stops the service as soon as switchedOn turns false, so settings, remote switches, login and
 * storage access are rechecked on every poll.
 */
package com.jalritec.sync.flightlogs

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.MainActivity
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.photos.RemoteSwitches
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.photos.SyncReport
import com.jalritec.sync.settings.AppSettings
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Watches the flight apps' log files and reacts when a flight ends. */
class FlightEndWatcher : Service() {

    /**
     * SupervisorJob keeps one failed child from cancelling the others; onDestroy cancels the whole
     * scope, which ends the watch loop at its next delay.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the running watch coroutine so repeated start commands do not launch a second loop.
     */
    private var loop: Job? = null

    /**
     * Runs for every start request, including those sent by ensure through startForegroundService,
     * which expects startForeground to be called soon after.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createChannels(this)

        // A failure to enter the foreground is only logged; the watch loop is still launched
        // below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    WATCH_ID,
                    watchingNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(WATCH_ID, watchingNotification())
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not go to the foreground", e)
        }

        // A new loop is launched only when none exists or the previous one has ended.
        if (loop == null || loop?.isActive != true) loop = scope.launch { watch() }
        // START_STICKY asks the system to recreate the service if it is killed, and that restart
        // comes back through this method.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Each pass rescans folders if 5 minutes have passed, collects logs changed in the last 6
     * hours, passes path, size and modification time to the detector, handles its events, then
     * waits 15 seconds. The detector must live as long as the loop because it keeps its state
     * across passes.
     */
    private suspend fun watch() {
        val scanner = DJILogScanner()
        // quietMs is a lambda, so the remote value is read on each call; it is clamped to 10..600
        // seconds, e.g. 5 becomes 10000 ms and 900 becomes 600000 ms.
        val detector = FlightEndDetector(
            quietMs = { RemoteSwitches.load().flightEndQuietSeconds.coerceIn(10, 600) * 1000L }
        )
        var folders = emptyList<File>()
        // Starting at 0 forces a folder scan on the first pass.
        var refreshedAt = 0L

        SyncReport.step("flight_watch_started")

        // Once any switch is off, the loop exits and the service stops itself.
        while (scope.isActive && switchedOn(this)) {
            val now = System.currentTimeMillis()

            // Refresh the list of log folders only now and then
            if (now - refreshedAt >= FOLDER_REFRESH_MS) {
                folders = scanner.existingFolders()
                refreshedAt = now
            }

            val since = now - LOOK_BACK_MS
            val seen = scanner.logsChangedSince(folders, since).map {
                FlightEndDetector.Seen(it.absolutePath, it.length(), it.lastModified())
            }

            detector.poll(now, seen).forEach { handle(it) }

            delay(POLL_MS)
        }

        // Removes the ongoing notification; a failure here does not keep stopSelf from running.
        runCatching { stopForeground(true) }
        stopSelf()
    }

    /**
     * Started is only reported. Finished picks one action by priority: a drone copy already
     * running, then the app on screen, then notifications disabled, else a notice. Only app_open
     * and shown do more than report.
     */
    private fun handle(event: FlightEndDetector.Event) {
        when (event) {
            is FlightEndDetector.Event.Started ->
                SyncReport.step("flight_log_started", mapOf("flight_app" to flightApp(event.path)))

            is FlightEndDetector.Event.Finished -> {
                val busy = SyncEngine.state.value.droneRunning

                val action = when {
                    busy -> "busy"
                    // Set through appOpened and appHidden from the app's screens.
                    appVisible -> "app_open"
                    !NotificationManagerCompat.from(this).areNotificationsEnabled() -> "notifications_off"
                    else -> "shown"
                }

                SyncReport.step(
                    "flight_log_finished",
                    mapOf(
                        "flight_app" to flightApp(event.path),
                        "active_ms" to event.activeMs,
                        "writes" to event.writes,
                        "longest_pause_ms" to event.longestPauseMs,
                        "bytes" to event.sizeBytes,
                        "action" to action
                    )
                )

                // With the app on screen the copy starts directly; otherwise a notice is shown
                when (action) {
                    "app_open" -> SyncEngine.start(this, reason = "flight_finished")
                    "shown" -> try {
                        // Every notice uses NOTICE_ID, so a newer flight replaces an older notice,
                        // and appOpened can cancel it.
                        NotificationManagerCompat.from(this).notify(NOTICE_ID, finishedNotification())
                    } catch (t: Throwable) {
                        Log.w(TAG, "Could not show the flight finished notice", t)
                    }
                }
            }
        }
    }

    /**
     * For example, ".../Android/data/dji.go.v5/files/..." yields "dji.go.v5"; a path without an
     * Android/data or DJI segment yields "unknown".
     */
    private fun flightApp(path: String): String =
        APP_IN_PATH.find(path)?.groupValues?.get(1) ?: "unknown"

    /**
     * Prefers the package's launch intent and falls back to MainActivity; both notifications use
     * request code 0 with FLAG_UPDATE_CURRENT, so they share one PendingIntent.
     */
    private fun openApp(): PendingIntent {
        val launch = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(this, MainActivity::class.java)
        return PendingIntent.getActivity(
            this, 0, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Minimum-priority ongoing notification shown while the service is in the foreground.
     */
    private fun watchingNotification(): Notification =
        NotificationCompat.Builder(this, WATCH_CHANNEL)
            .setContentTitle("Watching for the end of a flight")
            .setContentText("You get a notice to copy the photos after landing.")
            .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(openApp())
            .build()

    /**
     * Removed when tapped and expires after NOTICE_LIFETIME_MS, 30 minutes.
     */
    private fun finishedNotification(): Notification =
        NotificationCompat.Builder(this, NOTICE_CHANNEL)
            .setContentTitle("Flight finished")
            .setContentText("Leave the drone switched on and tap to copy the photos.")
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setTimeoutAfter(NOTICE_LIFETIME_MS)
            .setContentIntent(openApp())
            .build()

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        // The folder name carries the app that made the log
        private val APP_IN_PATH = Regex("""/(?:Android/data|DJI)/([^/]+)/""")

        /**
         * Package names checked by fliesHere; any one installed is enough to start watching.
         */
        private val FLIGHT_APPS = listOf(
            "dji.pilot2",
            "dji.go.v5",
            "com.dji.industry.pilot",
            "com.dronelink.dronelink.dji",
            "com.dronedeploy.flight"
        )

        /** Whether the app is on screen; then a finished flight starts the copy instead of a notice. */
        @Volatile
        private var appVisible = false

        /**
         * Marks the app visible and removes any waiting notice, since a later finished flight now
         * starts the copy directly, then makes sure the watcher runs.
         */
        fun appOpened(context: Context) {
            appVisible = true
            try {
                NotificationManagerCompat.from(context).cancel(NOTICE_ID)
            } catch (t: Throwable) {}
            ensure(context)
        }

        fun appHidden() {
            appVisible = false
        }

        /** Checks on a background thread whether watching is wanted and starts the service if so. */
        fun ensure(context: Context) {
            val app = context.applicationContext
            // switchedOn and fliesHere read settings, package info and the file system, so they
            // run on a new thread instead of the caller's.
            thread(name = "flight-end-ensure") {
                try {
                    // Nothing starts unless every switch is on and a flight app or log folder is
                    // present.
                    if (!switchedOn(app) || !fliesHere(app)) return@thread
                    ContextCompat.startForegroundService(
                        app, Intent(app, FlightEndWatcher::class.java)
                    )
                } catch (t: Exception) {
                    Log.w(TAG, "Could not start watching for the end of a flight", t)
                }
            }
        }

        /**
         * Stopping the service leads to onDestroy, which cancels the scope.
         */
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, FlightEndWatcher::class.java))
            } catch (t: Throwable) {}
        }

        /** On only when asked for, allowed remotely, logged in and the logs can be read. */
        private fun switchedOn(context: Context): Boolean {
            // All four conditions must hold; the watch loop rechecks them on every poll.
            return AppSettings.getInstance(context).isFlightEndNoticeEnabled() &&
                RemoteSwitches.load().flightEndNotice &&
                TokenManager(context).isLoggedIn &&
                canReadFiles(context)
        }

        /**
         * From Android R the check is all-files access; before that it is the
         * READ_EXTERNAL_STORAGE grant.
         */
        private fun canReadFiles(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            }
        }

        /** Whether a flight app is installed or a flight log folder exists. */
        private fun fliesHere(context: Context): Boolean {
            // getPackageInfo throws for a package that is not installed, so any throwable counts
            // as absent.
            val installed = FLIGHT_APPS.any { app ->
                try {
                    context.packageManager.getPackageInfo(app, 0)
                    true
                } catch (t: Throwable) {
                    false
                }
            }
            return installed || DJILogScanner().existingFolders().isNotEmpty()
        }

        /**
         * Called on every start command; re-creating a channel with an existing ID is allowed by
         * the platform.
         */
        private fun createChannels(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(WATCH_CHANNEL, "Watching for the end of a flight", NotificationManager.IMPORTANCE_MIN)
            )
            manager.createNotificationChannel(
                NotificationChannel(NOTICE_CHANNEL, "Flight finished", NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }
}

private const val TAG = "JalriTec_FlightEnd"

private const val WATCH_CHANNEL = "flight_watch"

private const val NOTICE_CHANNEL = "flight_finished"

private const val WATCH_ID = 2002

private const val NOTICE_ID = 2003

private const val POLL_MS = 15_000L

/**
 * 5 × 60000 = 300000 ms between folder rescans.
 */
private const val FOLDER_REFRESH_MS = 5 * 60_000L

/**
 * 6 hours, 21600000 ms; logs last modified before this window are not passed to the detector.
 */
private const val LOOK_BACK_MS = 6 * 60 * 60_000L

private const val NOTICE_LIFETIME_MS = 30 * 60_000L
