/*
 * Finds flight log files under a storage root. existingFolders keeps the candidate app folders
 * that exist, and both scanners walk those folders through the shared logFiles filter. scanForLogs
 * wraps each match as a FlightLog and sorts them newest first. logsChangedSince returns the raw
 * files modified at or after a cutoff, for callers that hold the folder list already.
 */
package com.jalritec.sync

import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * Finds the flight apps' log files on external storage, in the folders `DJI/<app package>` and
 * `Android/data/<app package>`. A log's name carries its flight's date and time, as
 * `YYYY-MM-DD_[HH-MM-SS]`.
 */
class DJILogScanner(private val root: File = Environment.getExternalStorageDirectory()) {

    data class FlightLog(
        val name: String,
        val path: String,
        val size: Long,
        val extension: String,
        val lastModified: Long,
        /** The path below the app's folder. */
        val relativePath: String,
    ) {
        /**
         * Picks the largest unit the size reaches, formatted with one decimal in the US locale so
         * the separator is always a dot: 1572864 bytes gives 1.5 MB, 1536 gives 1.5 KB, 1023 stays
         * 1023 B.
         */
        val sizeFormatted: String
            get() = when {
                size >= 1_048_576 -> String.format(Locale.US, "%.1f MB", size / 1_048_576.0)
                size >= 1024 -> String.format(Locale.US, "%.1f KB", size / 1024.0)
                else -> "$size B"
            }
    }

    /** The apps' log folders that exist on this controller. */
    fun existingFolders(): List<File> =
        FLIGHT_APPS.flatMap { app -> listOf(File(root, "DJI/$app"), File(root, "Android/data/$app")) }
            .filter { it.isDirectory }

    /** Every flight log in the apps' folders, newest first. */
    fun scanForLogs(): List<FlightLog> = existingFolders().flatMap { folder ->
        logFiles(folder).map { file ->
            FlightLog(
                name = file.name,
                path = file.absolutePath,
                size = file.length(),
                extension = file.extension,
                lastModified = file.lastModified(),
                relativePath = file.relativeTo(folder).path,
            )
        }
    }.sortedByDescending { it.lastModified }

    /** The logs in [folders] written at or after [since]. */
    fun logsChangedSince(folders: List<File>, since: Long): List<File> =
        folders.flatMap { logFiles(it) }.filter { it.lastModified() >= since }

    /**
     * Walks subfolders too. The pattern only has to appear somewhere in the name, so any prefix,
     * suffix or extension still matches, and folders are never returned.
     */
    private fun logFiles(folder: File): Sequence<File> =
        folder.walkTopDown().filter { it.isFile && LOG_NAME.containsMatchIn(it.name) }

    companion object {
        /**
         * Each package adds two candidate folders, one under DJI and one under Android/data, so
         * five apps give ten paths to check.
         */
        val FLIGHT_APPS = listOf(
            "dji.pilot2",
            "dji.go.v5",
            "com.dji.industry.pilot",
            "com.dronelink.dronelink.dji",
            "com.dronedeploy.flight",
        )

        /**
         * The brackets around the time are each optional and the pattern is not anchored, so the
         * bare and the bracketed time forms both match.
         */
        private val LOG_NAME = Regex("""\d{4}-\d{2}-\d{2}_\[?\d{2}-\d{2}-\d{2}]?""")
    }
}
