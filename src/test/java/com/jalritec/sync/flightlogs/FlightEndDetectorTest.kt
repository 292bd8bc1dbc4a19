/*
 * Feeds the detector a timeline of sightings with a 45 s quiet window.
 */
package com.jalritec.sync.flightlogs

import org.junit.Assert.assertEquals
import org.junit.Test

class FlightEndDetectorTest {
    private val detector = FlightEndDetector(quietMs = { 45_000L })

    @Test
    fun aGrowingLogStartsAFlightThatFinishesAfterTheQuietWindow() {
        // present before watching began and long quiet: not a flight
        assertEquals(emptyList<Any>(), detector.poll(100_000, listOf(FlightEndDetector.Seen("/old", 10, 1_000))))
        assertEquals(
            listOf(FlightEndDetector.Event.Started("/log")),
            detector.poll(115_000, listOf(FlightEndDetector.Seen("/log", 10, 115_000)))
        )
        assertEquals(emptyList<Any>(), detector.poll(130_000, listOf(FlightEndDetector.Seen("/log", 20, 130_000))))
        assertEquals(emptyList<Any>(), detector.poll(160_000, listOf(FlightEndDetector.Seen("/log", 30, 160_000))))
        assertEquals(emptyList<Any>(), detector.poll(190_000, listOf(FlightEndDetector.Seen("/log", 30, 160_000))))
        // Writes at 115000, 130000 and 160000 count as 3, and activeMs is 160000 minus 115000. The
        // longest pause runs from 130000 to 160000. At 205000 the log has been quiet for 45000 ms,
        // which ends the flight; at 190000 only 30000 ms had passed.
        assertEquals(
            listOf(FlightEndDetector.Event.Finished("/log", activeMs = 45_000, writes = 3, longestPauseMs = 30_000, sizeBytes = 30)),
            detector.poll(205_000, listOf(FlightEndDetector.Seen("/log", 30, 160_000)))
        )
    }
}
