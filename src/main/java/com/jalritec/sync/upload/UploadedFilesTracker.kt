package com.jalritec.sync.upload

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.jalritec.sync.DJILogScanner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Locale

/**
 * Tracks which files have been uploaded per workspace
 *
 * CRITICAL: Always pass a non-blank workspaceId; blank IDs are rejected.
 */
private const val PREFS_NAME = "uploaded_files"
private const val KEY_SYNCED_LIST = "synced_list"

private const val TAG = "JalriTec_Tracker"

/**
 * Keeps one JSON string in SharedPreferences that maps each workspace ID to the set of absolute
 * file paths uploaded there.
 */
class UploadedFilesTracker(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Load the complete uploaded files map from persistent storage
     * Format: Map<workspaceId, HashSet<absolute_file_path>>
     */
    private fun loadUploadedFilesMap(): MutableMap<String, HashSet<String>> {
        // The "{}" default gives an empty map on first run, before anything has been saved.
        val json = prefs.getString(KEY_SYNCED_LIST, "{}")
        return try {
            val type = object : TypeToken<MutableMap<String, HashSet<String>>>() {}.type
            // Gson returns null for stored text such as "null", so fall back to an empty map.
            gson.fromJson(json, type) ?: mutableMapOf()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load uploaded files map", e)
            // Unreadable data is treated as empty, so every file then counts as not uploaded.
            mutableMapOf()
        }
    }

    /**
     * Save the complete uploaded files map to persistent storage
     */
    private fun saveUploadedFilesMap(filesMap: Map<String, HashSet<String>>) {
        try {
            val json = gson.toJson(filesMap)
            // apply() updates the in-memory prefs at once and writes to disk later. Disk write
            // errors do not reach this catch.
            prefs.edit().putString(KEY_SYNCED_LIST, json).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save uploaded files map", e)
        }
    }

    /**
     * Validate workspace ID and throw if invalid
     * @throws IllegalArgumentException if workspace ID is blank
     */
    private fun requireValidWorkspaceId(workspaceId: String) {
        if (workspaceId.isBlank()) {
            throw IllegalArgumentException(
                "Workspace ID is required and cannot be blank. " +
                "Cannot track uploads without valid workspace ID."
            )
        }
    }

    private fun getWorkspaceFiles(workspaceId: String): HashSet<String> {
        requireValidWorkspaceId(workspaceId)
        val filesMap = loadUploadedFilesMap()
        return filesMap[workspaceId] ?: HashSet()
    }

    /**
     * Mark a file as uploaded for the given workspace
     * @param file File to mark as uploaded
     * @param workspaceId Workspace ID where the file was uploaded
     * @throws IllegalArgumentException if workspaceId is blank
     */
    fun markAsUploaded(file: File, workspaceId: String) {
        requireValidWorkspaceId(workspaceId)
        try {
            // Loads, changes and saves the whole map on every call.
            val filesMap = loadUploadedFilesMap()
            val workspaceFiles = filesMap.getOrPut(workspaceId) { HashSet() }
            workspaceFiles.add(file.absolutePath)
            filesMap[workspaceId] = workspaceFiles
            saveUploadedFilesMap(filesMap)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to mark file as uploaded: ${file.name}", e)
            // Rethrown after logging so the caller knows the file was not recorded.
            throw e
        }
    }

    /**
     * Check if a file has already been uploaded for the given workspace
     * Matches by file name suffix (case-insensitive) to handle different absolute path formats.
     * @param file File to check
     * @param workspaceId Workspace ID (cannot be blank)
     * @return true if file has already been uploaded
     * @throws IllegalArgumentException if workspaceId is blank
     */
    fun isAlreadyUploaded(file: File, workspaceId: String): Boolean {
        requireValidWorkspaceId(workspaceId)
        val workspaceFiles = getWorkspaceFiles(workspaceId)
        // Matches by whole name only, case-insensitive. For example, stored "/sdcard/DJI/Log_7.TXT"
        // matches a file named "log_7.txt" in any directory, but not one named "7.txt".
        val suffix = File.separator + file.name.uppercase(Locale.ROOT)
        return workspaceFiles.any { it.uppercase(Locale.ROOT).endsWith(suffix) }
    }

    /**
     * Filter files to return only those not yet uploaded for the given workspace
     * @param logs List of flight logs to filter
     * @param workspaceId Workspace ID (cannot be blank)
     * @return List of logs that haven't been uploaded yet
     * @throws IllegalArgumentException if workspaceId is blank
     */
    fun filterNewFiles(
        logs: List<DJILogScanner.FlightLog>,
        workspaceId: String
    ): List<DJILogScanner.FlightLog> {
        requireValidWorkspaceId(workspaceId)
        // Each log reloads and parses the stored map through isAlreadyUploaded.
        return logs.filter { log ->
            val file = File(log.path)
            !isAlreadyUploaded(file, workspaceId)
        }
    }

    /**
     * Get count of uploaded files for a specific workspace
     * @param workspaceId Workspace ID (cannot be blank)
     * @return Number of files uploaded to this workspace
     * @throws IllegalArgumentException if workspaceId is blank
     */
    fun getUploadedCount(workspaceId: String): Int {
        requireValidWorkspaceId(workspaceId)
        return getWorkspaceFiles(workspaceId).size
    }

    private fun shouldRunFilter(): Boolean {
        val lastFilterTime = prefs.getLong(KEY_LAST_FILTER_TIME, 0)
        val currentTime = System.currentTimeMillis()
        // A missing key reads as 0, so the first call always returns true.
        return (currentTime - lastFilterTime) > FILTER_INTERVAL_MS
    }

    /**
     * Periodic cleanup of uploaded files tracking data.
     * Removes entries for files that no longer exist on disk.
     * Call this periodically (e.g., once per app start) to prevent unbounded growth.
     */
    fun cleanupNonExistentFiles() {
        val filesMap = loadUploadedFilesMap()
        var totalRemoved = 0

        for ((workspaceId, files) in filesMap) {
            // Paths on removed or unmounted storage are dropped too. If such a file comes back at
            // that path, it counts as new again.
            val existingFiles = files.filter { File(it).exists() }.toHashSet()
            val removed = files.size - existingFiles.size
            if (removed > 0) {
                totalRemoved += removed
                filesMap[workspaceId] = existingFiles
            }
        }

        // Remove empty workspace entries
        filesMap.entries.removeIf { it.value.isEmpty() }

        // The timestamp below is written even when nothing was removed, which restarts the 30-day
        // wait.
        if (totalRemoved > 0) {
            saveUploadedFilesMap(filesMap)
        }

        // Update last clean time
        prefs.edit().putLong(KEY_LAST_FILTER_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * Run periodic cleanup if enough time has passed since last cleanup.
     * This is safe to call frequently - it will only run the actual cleanup once per FILTER_INTERVAL_MS.
     */
    fun runPeriodicCleanupIfNeeded() {
        if (shouldRunFilter()) {
            cleanupNonExistentFiles()
        }
    }

    /**
     * Clear all uploaded files tracking data
     * Use with caution - this will allow duplicate uploads
     */
    fun clearAll() {
        // Also clears the last cleanup time, so the next runPeriodicCleanupIfNeeded call runs
        // cleanup.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val KEY_LAST_FILTER_TIME = "last_filter_time"
        // Run cleanup at most once every 30 days
        private const val FILTER_INTERVAL_MS = 30L * 24 * 60 * 60 * 1000
    }
}
