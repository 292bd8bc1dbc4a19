/*
 * Unit checks for the pure rules that photo sync rests on, each fed hand-built input.
 * FlightGrouper splits shots into flights by time gap and distance. JobMatcher picks one job only
 * when the choice is clear. MappingFlightRule judges photo count, pitch and height spread.
 * XmpReader pulls position, height and pitch out of XMP text.
 */
package com.jalritec.sync.photos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the photo sync rests on: grouping, job matching, mapping flights, XMP. */
class PhotoRulesTest {
    private val minute = 60_000L
    private val here = LatLng(51.5, -0.12)
    /**
     * Turns metres into degrees of latitude and adds them, so each test can place a shot at a
     * chosen distance due north of here.
     */
    private fun north(meters: Double) = LatLng(here.latitude + meters / 111_195.0, here.longitude)
    private fun shot(at: Long, where: LatLng?) = FlightGrouper.Shot(at, where)
    /**
     * Groups the shots with an identity key and keeps only each flight's size, so [2] means one
     * flight of both shots and [1, 1] means two flights.
     */
    private fun sizes(vararg shots: FlightGrouper.Shot) = FlightGrouper.group(shots.toList()) { it }.map { it.size }

    @Test
    fun flightsSplitOnLongGapsAndDistance() {
        assertEquals(listOf(2), sizes(shot(0, here), shot(10 * minute, north(100.0))))
        // over three hours apart, even at the same place
        assertEquals(listOf(1, 1), sizes(shot(0, here), shot(181 * minute, here)))
        // more than 400 m apart, even a minute later
        assertEquals(listOf(1, 1), sizes(shot(0, here), shot(minute, north(450.0))))
        // a pause over 15 minutes stays one flight only at the same place
        assertEquals(listOf(2), sizes(shot(0, here), shot(30 * minute, north(100.0))))
        // After the same 30-minute pause, 100 m still counts as the same place but 200 m does not;
        // a shot with no position cannot be shown to be at the same place, so it starts a new
        // flight.
        assertEquals(listOf(1, 1), sizes(shot(0, here), shot(30 * minute, north(200.0))))
        assertEquals(listOf(1, 1), sizes(shot(0, here), shot(30 * minute, null)))
    }

    /**
     * Builds a candidate job in project p; at may be null for a job with no coordinates.
     */
    private fun job(id: String, at: LatLng?, name: String = "Job $id", address: String? = null) =
        JobCandidate(id, "p", name, address, at)

    @Test
    fun jobMatchingPicksOneOnlyWhenItIsClear() {
        assertEquals("a", (JobMatcher.decide(here, null, listOf(job("a", north(80.0)))) as JobDecision.One).match.job.jobId)
        // alone but beyond 120 m: the pilot chooses
        assertTrue(JobMatcher.decide(here, null, listOf(job("a", north(200.0)))) is JobDecision.Several)
        // nearest within 50 m and the next three times as far and at least 100 m
        val clear = JobMatcher.decide(here, null, listOf(job("a", north(30.0)), job("b", north(150.0))))
        assertEquals("a", (clear as JobDecision.One).match.job.jobId)
        // The nearest job is 60 m away, past the 50 m limit, so even with the next one at 150 m
        // the pilot must choose.
        assertTrue(JobMatcher.decide(here, null, listOf(job("a", north(60.0)), job("b", north(150.0)))) is JobDecision.Several)
        // the street address wins over distance
        val street = JobMatcher.decide(here, "12 Oak Street", listOf(job("a", north(20.0)), job("b", north(250.0), address = "12 Oak Street, Town")))
        // A far job whose address matches the photo's street conflicts with the job 20 m away, so
        // neither is picked.
        assertTrue(street is JobDecision.Several)
        val only = JobMatcher.decide(here, "12 Oak Street", listOf(job("b", north(250.0), address = "12 Oak Street, Town")))
        // With the matching address alone, the job is picked even at 250 m, beyond the 120 m limit
        // for a lone job.
        assertEquals("b", (only as JobDecision.One).match.job.jobId)
        // One job 500 m away and one with no position give None, not Several.
        assertEquals(JobDecision.None, JobMatcher.decide(here, null, listOf(job("a", north(500.0)), job("c", null))))
    }

    /**
     * Builds count photos at one spot, all at the given pitch, with height(index) as each photo's
     * height.
     */
    private fun details(count: Int, pitch: Double = -90.0, height: (Int) -> Double = { 60.0 }) =
        List(count) { PhotoDetails(51.5, -0.12, height(it), pitch) }

    @Test
    fun mappingFlightsAreTwentyDownwardPhotosInFewHeightBands() {
        assertTrue(MappingFlightRule.looksLikeMappingFlight(details(20)))
        // Nineteen photos are one short of the twenty needed, even with every other condition met.
        assertFalse(MappingFlightRule.looksLikeMappingFlight(details(19)))
        assertFalse(MappingFlightRule.looksLikeMappingFlight(details(20, pitch = -20.0)))
        // every photo at its own height: no three 10 m bands hold 80 %
        assertFalse(MappingFlightRule.looksLikeMappingFlight(details(20) { it * 15.0 }))
        // Ten photos at 40 m and ten at 80 m fill just two bands, so all twenty fall in the bands
        // and the rule passes.
        assertTrue(MappingFlightRule.looksLikeMappingFlight(details(20) { if (it < 10) 40.0 else 80.0 }))
    }

    @Test
    fun xmpIsReadFromAttributesOrElements() {
        // The relative height keeps its leading plus sign in the attribute and still parses to
        // 60.5.
        val attributes = XmpReader.parse(
            "<x:xmpmeta><rdf:Description drone-dji:GpsLatitude=\"51.5\" drone-dji:GpsLongtitude=\"-0.12\" " +
                "drone-dji:RelativeAltitude=\"+60.5\" drone-dji:GimbalPitchDegree=\"-89.9\"/></x:xmpmeta>"
        )
        assertEquals(PhotoDetails(51.5, -0.12, 60.5, -89.9), attributes)
        val elements = XmpReader.parse("<x:xmpmeta><drone-dji:GpsLatitude>0</drone-dji:GpsLatitude><drone-dji:GpsLongitude>0</drone-dji:GpsLongitude></x:xmpmeta>")
        // 0,0 is no position
        assertNull(elements.position)
        // No XMP text at all gives the default PhotoDetails rather than an error.
        assertEquals(PhotoDetails(), XmpReader.parse(null))
    }
}
