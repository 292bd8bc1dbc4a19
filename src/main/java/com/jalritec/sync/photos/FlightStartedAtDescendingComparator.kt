/*
 * Sorts flights latest start first.
 */
package com.jalritec.sync.photos

import kotlin.comparisons.compareValues

/** Newest flights first. */
internal class FlightStartedAtDescendingComparator : Comparator<FlightRecord> {
    /**
     * Swapped arguments reverse order, so null start times sort last.
     */
    override fun compare(a: FlightRecord, b: FlightRecord): Int =
        compareValues(b.startedAt, a.startedAt)
}
