/*
 * Decides from per-photo flight details whether a set is a mapping flight by applying four tests
 * in turn: enough photos, enough carrying both pitch and relative altitude, enough pointing down,
 * and enough clustered into a few altitude bands. Every share is measured against the full set
 * size, not against the photos with details, so missing details count against the set.
 */
package com.jalritec.sync.photos

/**
 * Whether a set of photos looks like a mapping flight — shots taken for stitching —
 * rather than a handful of photos taken at the observations on site.
 */
object MappingFlightRule {

    /** A mapping flight takes this many photos at the very least. */
    const val MIN_PHOTOS = 20

    /** How much of the set has to carry flight details for any of this to be known. */
    const val MIN_SHARE_WITH_FLIGHT_DETAILS = 0.9

    /** A camera pitch at or below this counts as pointing down. */
    const val DOWNWARD_PITCH_DEGREES = -40.0

    /** Most of the set has to point that way. */
    const val MIN_SHARE_DOWNWARD = 0.8

    /** Height of one altitude band. */
    const val HEIGHT_BAND_METERS = 10.0

    /** How many altitude bands are taken at most. */
    const val MAX_HEIGHT_BANDS = 3

    /** Share of the set that has to fit inside those bands. */
    const val MIN_SHARE_IN_HEIGHT_BANDS = 0.8

    fun looksLikeMappingFlight(photos: List<PhotoDetails>): Boolean {
        if (photos.size < MIN_PHOTOS) return false

        // Only photos that carry camera angle and height above the take-off point count.
        val withDetails = photos.filter { it.gimbalPitch != null && it.relativeAltitude != null }
        // With 25 photos, 22.5 are needed, so at least 23 must carry both values.
        if (withDetails.size < photos.size * MIN_SHARE_WITH_FLIGHT_DETAILS) return false

        val downward = withDetails.count { it.gimbalPitch!! <= DOWNWARD_PITCH_DEGREES }
        if (downward < photos.size * MIN_SHARE_DOWNWARD) return false

        return countInHeightBands(withDetails.map { it.relativeAltitude!! }) >= photos.size * MIN_SHARE_IN_HEIGHT_BANDS
    }

    /**
     * How many of [heights] fit inside at most [MAX_HEIGHT_BANDS] altitude bands.
     */
    private fun countInHeightBands(heights: List<Double>): Int {
        var count = 0
        // Sorting makes every band a contiguous run, which two forward-only indexes can find.
        var remaining = heights.sorted()

        // Greedy: take the fullest band, drop it and look again
        repeat(MAX_HEIGHT_BANDS) {
            var best = 0
            var bestStart = 0
            var j = 0
            for (i in remaining.indices) {
                // j is the exclusive end of the run lying within HEIGHT_BAND_METERS of
                // remaining[i]; it never moves back because the heights are sorted.
                while (j < remaining.size &&
                    remaining[j] - remaining[i] <= HEIGHT_BAND_METERS
                ) j++

                if (j - i > best) {
                    best = j - i
                    bestStart = i
                }
            }
            // best is zero only once every height has been taken, since each height at least fits
            // its own band.
            if (best == 0) return count

            // For 50, 52, 58, 61, 80 the first band is 50 to 58 (three heights; the earlier start
            // wins the tie with 52 to 61), then 61 and 80 fill one band each, giving 5.
            count += best
            // Drop the band that was taken and look for the next one
            remaining = remaining.subList(0, bestStart) +
                    remaining.subList(bestStart + best, remaining.size)
        }

        return count
    }
}
