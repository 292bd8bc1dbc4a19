package com.jalritec.sync.settings

import android.content.Context
import android.content.SharedPreferences

private const val PREFS_NAME = "app_settings"

private const val TAG = "JalriTec_Settings"

/**
 * Manages app settings and preferences for automatic sync and UI state.
 * Singleton pattern to ensure consistent access across the app.
 */
class AppSettings(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    companion object {
        private const val KEY_AUTO_SYNC_ENABLED = "auto_sync_enabled"
        private const val KEY_WIFI_ONLY = "wifi_only"
        private const val KEY_LAST_SYNC_TIME = "last_sync_time"
        private const val KEY_TOTAL_FILES_SYNCED = "total_files_synced"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_SIGN_IN_TIME_PREFIX = "sign_in_time_"
        private const val KEY_BUILD_MAP = "build_map"
        private const val KEY_NEW_JOB_PROJECT_PREFIX = "new_job_project_"
        private const val KEY_NEW_JOB_TYPE_PREFIX = "new_job_type_"
        private const val KEY_FLIGHT_END_NOTICE = "flight_end_notice"

        @Volatile
        private var INSTANCE: AppSettings? = null

        /**
         * Gets the singleton instance of AppSettings.
         */
        fun getInstance(context: Context): AppSettings {
            // Double-checked locking: @Volatile lets the unlocked read see a fully built instance,
            // and the second check inside the lock stops racing threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                // Holding the application context keeps the singleton from retaining an Activity
                // past its lifetime.
                val instance = INSTANCE ?: AppSettings(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * Checks if automatic sync is enabled.
     */
    fun isAutoSyncEnabled(): Boolean {
        return prefs.getBoolean(KEY_AUTO_SYNC_ENABLED, false)
    }

    /**
     * Sets the automatic sync enabled state.
     */
    fun setAutoSyncEnabled(enabled: Boolean) {
        // apply() makes the new value readable at once and writes it to disk asynchronously.
        prefs.edit().putBoolean(KEY_AUTO_SYNC_ENABLED, enabled).apply()
    }

    /**
     * Checks if sync should only happen on Wi-Fi.
     */
    fun isWifiOnlyEnabled(): Boolean {
        return prefs.getBoolean(KEY_WIFI_ONLY, false)
    }

    /**
     * Sets the Wi-Fi only sync preference.
     */
    fun setWifiOnlyEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_WIFI_ONLY, enabled).apply()
    }

    /**
     * Gets the timestamp of the last sync (in milliseconds).
     */
    fun getLastSyncTime(): Long {
        return prefs.getLong(KEY_LAST_SYNC_TIME, 0L)
    }

    /**
     * Stores the last sync time, defaulting to now.
     */
    fun setLastSyncTime(timestamp: Long = System.currentTimeMillis()) {
        prefs.edit().putLong(KEY_LAST_SYNC_TIME, timestamp).apply()
    }

    /**
     * Gets the total number of files synced (for statistics).
     */
    fun getTotalFilesSynced(): Int {
        return prefs.getInt(KEY_TOTAL_FILES_SYNCED, 0)
    }

    /**
     * Increments the total files synced counter.
     */
    fun incrementTotalFilesSynced(count: Int = 1) {
        val current = getTotalFilesSynced()
        prefs.edit().putInt(KEY_TOTAL_FILES_SYNCED, current + count).apply()
    }

    /**
     * Gets last sync time as a human-readable string.
     */
    fun getLastSyncTimeFormatted(): String {
        val lastSync = getLastSyncTime()
        // Zero is the read default, so a missing key reports "Never synced".
        if (lastSync == 0L) {
            return "Never synced"
        }

        val now = System.currentTimeMillis()
        // Negative if the clock moved back past lastSync; that still falls under "Just now".
        val diff = now - lastSync

        return when {
            diff < 60_000 -> "Just now"
            // Integer division truncates: 150_000 ms gives "2 minutes ago".
            diff < 3_600_000 -> "${diff / 60_000} minutes ago"
            diff < 86_400_000 -> "${diff / 3_600_000} hours ago"
            // 604_800_000 ms is seven days.
            diff < 604_800_000 -> "${diff / 86_400_000} days ago"
            else -> "Over a week ago"
        }
    }

    /**
     * Gets the user's selected theme mode.
     * Default is SYSTEM.
     */
    fun getThemeMode(): ThemeMode {
        // A missing, renamed or unknown stored name resolves to SYSTEM through fromString.
        val modeString = prefs.getString(KEY_THEME_MODE, "SYSTEM") ?: "SYSTEM"
        return ThemeMode.fromString(modeString)
    }

    /**
     * Sets the theme mode.
     */
    fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putString(KEY_THEME_MODE, mode.name).apply()
    }

    /**
     * Midnight of the day of the workspace's stored sign-in time, as epoch
     * millis. If no sign-in time is stored yet, the current time is stored first.
     */
    fun autoUploadFrom(workspaceId: String): Long {
        val key = "$KEY_SIGN_IN_TIME_PREFIX$workspaceId"
        var storedTime = prefs.getLong(key, 0L)

        // Zero means no sign-in time recorded; storing now fixes the day, so later calls return
        // the same midnight.
        if (storedTime == 0L) {
            storedTime = System.currentTimeMillis()
            prefs.edit().putLong(key, storedTime).apply()
        }

        // Normalize to midnight of that day.
        val calendar = java.util.Calendar.getInstance()
        // Midnight in the device's default time zone: a stored 14:30 yields 00:00 of that date, so
        // a zone change can shift the result.
        calendar.timeInMillis = storedTime
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Records the sign-in time for a workspace id; [autoUploadFrom] derives its
     * day from it.
     */
    fun setSignInTime(workspaceId: String, time: Long) {
        // Overwrites any earlier value, including one that autoUploadFrom stored itself.
        prefs.edit().putLong("$KEY_SIGN_IN_TIME_PREFIX$workspaceId", time).apply()
    }

    /** Whether map building is enabled. */
    fun isBuildMapEnabled(): Boolean = prefs.getBoolean(KEY_BUILD_MAP, true)

    fun setBuildMapEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BUILD_MAP, enabled).apply()
    }

    /** Project + type used by the workspace's last new-job creation. */
    fun lastNewJobProject(workspaceId: String): String? =
        prefs.getString(KEY_NEW_JOB_PROJECT_PREFIX + workspaceId, null)

    fun lastNewJobType(workspaceId: String): String? =
        prefs.getString(KEY_NEW_JOB_TYPE_PREFIX + workspaceId, null)

    /**
     * Both keys go in one edit, so they are applied together.
     */
    fun setLastNewJobChoice(workspaceId: String, projectId: String, type: String) {
        prefs.edit()
            .putString(KEY_NEW_JOB_PROJECT_PREFIX + workspaceId, projectId)
            .putString(KEY_NEW_JOB_TYPE_PREFIX + workspaceId, type)
            .apply()
    }

    fun isFlightEndNoticeEnabled(): Boolean = prefs.getBoolean(KEY_FLIGHT_END_NOTICE, true)

    fun setFlightEndNoticeEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_FLIGHT_END_NOTICE, enabled).apply()
    }

    /**
     * Clears all settings.
     */
    fun clearAll() {
        // Also drops per-workspace sign-in times, so the next autoUploadFrom call starts from the
        // current day.
        prefs.edit().clear().apply()
    }
}
