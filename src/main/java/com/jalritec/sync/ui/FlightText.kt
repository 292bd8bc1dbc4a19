/*
 * Turns byte counts, transfer rates, distances, timestamps, photo counts and remaining transfer
 * time into short English labels. The object holds no state, so its functions can be called in any
 * order. Number formats use Locale.US so decimals always print with a dot, while dates follow the
 * device's default locale and time zone.
 */
package com.jalritec.sync.ui

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Human-readable labels. */
object FlightText {

    /**
     * Below 1 MiB, integer division truncates, so 1536 gives "1 KB" and 1023 gives "0 KB".
     */
    fun bytes(value: Long): String = when {
        value < 1024L * 1024 -> "${value / 1024} KB"
        value < 1024L * 1024 * 1024 -> "%.0f MB".format(Locale.US, value / (1024.0 * 1024.0))
        else -> "%.1f GB".format(Locale.US, value / (1024.0 * 1024.0 * 1024.0))
    }

    fun speed(bytesPerSecond: Long): String =
        "%.1f MB/s".format(Locale.US, bytesPerSecond / 1048576.0)

    fun distance(meters: Double?): String? {
        if (meters == null) return null
        return if (meters < 1000) "${meters.toInt()} m"
        else "%.1f km".format(Locale.US, meters / 1000)
    }

    /** "Today 14:32", "24 Apr 14:32" or "24 Apr 2023 14:32". */
    fun time(timestamp: Long): String {
        val today = Calendar.getInstance()
        val date = Calendar.getInstance().apply { timeInMillis = timestamp }
        // Days match only when both the year and the day-of-year match, so the same date in
        // another year is not "Today".
        val sameDay = today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
        if (sameDay) return "Today $clock"
        val sameYear = today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
        val day = SimpleDateFormat(if (sameYear) "d MMM" else "d MMM yyyy", Locale.getDefault())
            .format(Date(timestamp))
        return "$day $clock"
    }

    fun photos(count: Int): String = if (count == 1) "1 photo" else "$count photos"

    /** "about 9 min left", or null when the rate is not yet known. */
    fun timeLeft(bytesLeft: Long, bytesPerSecond: Long): String? {
        // A zero or negative rate or byte count returns null, which also prevents division by
        // zero.
        if (bytesPerSecond <= 0 || bytesLeft <= 0) return null
        val seconds = bytesLeft / bytesPerSecond
        return when {
            seconds < 60 -> "less than a minute left"
            // Minutes round up, so 61 s gives "about 2 min left". Hours truncate, so 3700 s gives
            // "about 1 h 1 min left".
            seconds < 3_600 -> "about ${(seconds + 59) / 60} min left"
            else -> "about ${seconds / 3_600} h ${seconds % 3_600 / 60} min left"
        }
    }
}
