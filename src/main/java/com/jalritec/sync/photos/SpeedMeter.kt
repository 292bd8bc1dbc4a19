/*
 * Records byte counts with timestamps and reports their average rate over the most recent
 * windowMs; both public methods lock the instance and drop expired samples first.
 */
package com.jalritec.sync.photos

import kotlin.collections.ArrayDeque

/**
 * Sliding-window throughput.
 */
class SpeedMeter(private val windowMs: Long = 8_000) {
    private val samples = ArrayDeque<Pair<Long, Long>>() // (timestampMs, bytes)

    @Synchronized
    fun add(bytes: Long) {
        val now = System.currentTimeMillis()
        samples.addLast(now to bytes)
        trim(now)
    }

    /** Current throughput in bytes per second (0 with no samples in the window). */
    @Synchronized
    fun bytesPerSecond(): Long {
        val now = System.currentTimeMillis()
        trim(now)
        if (samples.isEmpty()) return 0
        // The one-second floor means 4000 bytes added 200 ms ago gives 4000 B/s, not 20000.
        val spanMs = (now - samples.first().first).coerceAtLeast(1000)
        val bytes = samples.sumOf { it.second }
        return (bytes * 1000 / spanMs)
    }

    private fun trim(now: Long) {
        while (samples.isNotEmpty() && now - samples.first().first > windowMs) samples.removeFirst()
    }
}
