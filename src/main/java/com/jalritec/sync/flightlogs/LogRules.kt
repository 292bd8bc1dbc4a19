package com.jalritec.sync.flightlogs

import android.content.Context
import android.content.SharedPreferences
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.settings.AppSettings
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Decides which flight logs the app uploads by itself.
 *
 * Logs skipped or added by hand are kept per file path.
 */
class LogRules(context: Context) {

    /**
     * The application context avoids holding on to an Activity.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        "log_rules", Context.MODE_PRIVATE
    )

    private val settings = AppSettings.getInstance(context)

    fun isSkipped(path: String): Boolean =
        prefs.getStringSet(KEY_SKIPPED, emptySet()).orEmpty().contains(path)

    fun isAdded(path: String): Boolean =
        prefs.getStringSet(KEY_ADDED, emptySet()).orEmpty().contains(path)

    /**
     * A path is in at most one of the two sets: each call adds to one set and removes from the
     * other.
     */
    fun skip(path: String) {
        change(KEY_SKIPPED) { it + path }
        change(KEY_ADDED) { it - path }
    }

    fun add(path: String) {
        change(KEY_ADDED) { it + path }
        change(KEY_SKIPPED) { it - path }
    }

    /** Whether the flight is older than the workspace's auto-upload start and was not added by hand. */
    fun isEarlier(log: DJILogScanner.FlightLog, workspaceId: String): Boolean =
        !isAdded(log.path) && flightTime(log.name, log.lastModified) < settings.autoUploadFrom(workspaceId)

    /** Whether the app uploads this file on its own. */
    fun uploadsByItself(log: DJILogScanner.FlightLog, workspaceId: String): Boolean =
        !isSkipped(log.path) && !isEarlier(log, workspaceId)

    fun filter(logs: List<DJILogScanner.FlightLog>, workspaceId: String): List<DJILogScanner.FlightLog> =
        logs.filter { uploadsByItself(it, workspaceId) }

    private fun change(key: String, update: (Set<String>) -> Set<String>) {
        val current = prefs.getStringSet(key, emptySet()).orEmpty()
        // The set returned by getStringSet must not be changed, so update works on a copy.
        prefs.edit().putStringSet(key, update(current.toSet())).apply()
    }

    companion object {
        private const val KEY_SKIPPED = "skipped"
        private const val KEY_ADDED = "added"

        /**
         * Matches a date, then "_" and a time, with or without square brackets around the time,
         * for example "YYYY-MM-DD_[HH-MM-SS]".
         */
        private val NAME_TIME = Regex("""(\d{4}-\d{2}-\d{2})_\[?(\d{2}-\d{2}-\d{2})]?""")

        /** The time of the flight, read off the file name, else the given last modified time. */
        fun flightTime(name: String, lastModified: Long): Long {
            // A name with no date and time uses the file's last modified time.
            val match = NAME_TIME.find(name) ?: return lastModified
            return try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe. It reads the time in the device's default time zone, and a parse
                // failure falls back to lastModified.
                SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US)
                    .parse("${match.groupValues[1]} ${match.groupValues[2]}")?.time
                    ?: lastModified
            } catch (t: Exception) {
                lastModified
            }
        }
    }
}
