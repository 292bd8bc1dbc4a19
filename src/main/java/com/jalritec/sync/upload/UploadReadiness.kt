package com.jalritec.sync.upload

import com.jalritec.sync.DJILogScanner
import java.io.File

/**
 * Determines when a flight log file is safe to upload.
 *
 * A log is considered "ready" only when:
 * 1. The file has non-zero byte size (the DJI app has written content to disk)
 * 2. The file's last-modified timestamp is at least [QUIET_PERIOD_MS] away from now
 *    (the file is no longer being written by an active flight or mod recorder)
 */
object UploadReadiness {

    /** Quiet window: file must not have been modified for this many milliseconds */
    const val QUIET_PERIOD_MS = 300_000L

    /**
     * Check whether a single log file is safe to upload.
     */
    fun isReady(sizeBytes: Long, modifiedTimeMs: Long, nowMs: Long): Boolean {
        // A missing file also fails here, because File.length() returns 0 for it.
        if (sizeBytes <= 0) return false
        // abs() also holds back timestamps in the future from clock skew. With now at 1,000,000
        // ms, a file modified at 800,000 or at 1,200,000 is not ready, but one modified at 700,000
        // is.
        return kotlin.math.abs(nowMs - modifiedTimeMs) >= QUIET_PERIOD_MS
    }

    /** Convenience overload that reads size and timestamp from [File]. */
    fun isReady(file: File, nowMs: Long = System.currentTimeMillis()): Boolean =
        isReady(file.length(), file.lastModified(), nowMs)

    /** Returns only the logs from [logs] that pass the readiness check. */
    fun filterReady(
        logs: List<DJILogScanner.FlightLog>,
        nowMs: Long = System.currentTimeMillis()
    ): List<DJILogScanner.FlightLog> =
        logs.filter { isReady(File(it.path), nowMs) }

    /** Returns only the [File]s that pass the readiness check. */
    fun filterReadyFiles(files: List<File>, nowMs: Long = System.currentTimeMillis()): List<File> =
        files.filter { isReady(it, nowMs) }
}
