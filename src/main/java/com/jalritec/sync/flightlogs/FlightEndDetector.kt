package com.jalritec.sync.flightlogs

/**
 * Flight detection by observing flight-log files on disk. It infers three
 * things from file activity alone: whether a flight is in progress, when one
 * starts, and when it's over.
 *
 * A log is "active" while its size or mtime keeps changing between polls;
 * it's finished once nothing has changed for at least [quietMs].
 *
 * The class is a pure state machine (the caller supplies the current time and
 * the file snapshot), so it holds no references to the file system.
 */
class FlightEndDetector(private val quietMs: () -> Long) {

    /** One observation of a log file, as fed to [poll]. */
    data class Seen(val path: String, val size: Long, val modified: Long)

    sealed class Event {
        /** A flight log started getting written — a flight is underway. */
        data class Started(val path: String) : Event()

        /**
         * [path] went quiet: the flight ended after an active window of
         * [activeMs], with [writes] observed changes, the longest gap between
         * two observed changes being [longestPauseMs], and the file having
         * grown to [sizeBytes].
         */
        data class Finished(
            val path: String,
            val activeMs: Long,
            val writes: Int,
            val longestPauseMs: Long,
            val sizeBytes: Long,
        ) : Event()
    }

    private class Track(
        var size: Long,
        var modified: Long,
        var active: Boolean,
        var startedAt: Long,
        var lastChangeAt: Long,
        var writes: Int,
        var longestPauseMs: Long,
    )

    private val tracks = mutableMapOf<String, Track>()
    private var primed = false

    /**
     * Feed a snapshot of the current log files; returns flight events. Files
     * first seen after the initial poll are treated as a new flight; files
     * missing from a later snapshot stay tracked. If the very first poll
     * already shows a file updated within [quietMs], it's treated as a flight
     * already in progress.
     */
    fun poll(now: Long, files: List<Seen>): List<Event> {
        val quiet = quietMs()
        val out = mutableListOf<Event>()
        for (f in files) {
            val t = tracks[f.path]
            if (t == null) {
                // On the first poll a file counts as in flight only if its mtime is not in the
                // future and falls within the quiet window; with quiet 30000 and now 100000, mtime
                // 80000 qualifies.
                val fresh = primed || ((now - f.modified) >= 0 && (now - f.modified) < quiet)
                // Before priming, the start and last change are the file's mtime capped at now, so
                // an in-progress flight ends one quiet window after its real last write and its
                // active time is never negative.
                val changedAt = if (primed) now else f.modified.coerceAtMost(now)
                tracks[f.path] = Track(f.size, f.modified, fresh, changedAt, changedAt, 1, 0L)
                if (fresh) out += Event.Started(f.path)
            } else if (t.size != f.size || t.modified != f.modified) {
                if (!t.active) {
                    // The file started changing again after going quiet.
                    t.active = true
                    t.startedAt = now
                    t.writes = 1
                    t.longestPauseMs = 0L
                    out += Event.Started(f.path)
                } else {
                    // Still in flight — record the gap since the previous change.
                    t.longestPauseMs = maxOf(t.longestPauseMs, now - t.lastChangeAt)
                    t.writes++
                }
                t.size = f.size
                t.modified = f.modified
                t.lastChangeAt = now
            }
        }
        // Scans every track, including files absent from this snapshot, so a vanished log still
        // finishes.
        for ((path, t) in tracks) {
            if (t.active && (now - t.lastChangeAt) >= quiet) {
                t.active = false
                // activeMs excludes the quiet tail: start 1000 and last change 5000 give 4000.
                out += Event.Finished(path, t.lastChangeAt - t.startedAt, t.writes, t.longestPauseMs, t.size)
            }
        }
        // Set even when the first snapshot is empty, so later files always count as new flights.
        primed = true
        return out
    }
}
