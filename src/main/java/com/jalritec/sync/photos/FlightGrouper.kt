package com.jalritec.sync.photos

/**
 * Splits photographs into flights: consecutive shots that are close in time and
 * place belong to the same flight.
 */
object FlightGrouper {

    /** A shot farther than this from the previous located one starts a new flight. */
    const val OTHER_PLACE_METERS = 400.0

    /**
     * After a gap longer than [SAME_FLIGHT_GAP_MS], a shot stays in the same
     * flight only if it lies within this distance of the previous located one.
     */
    const val SAME_PLACE_METERS = 150.0

    /** Gaps up to this length never split a flight on their own. */
    const val SAME_FLIGHT_GAP_MS = 15 * 60_000L

    /** Beyond this gap a shot always starts a new flight, whatever the coordinates say. */
    const val MAX_GAP_MS = 180 * 60_000L

    data class Shot(val capturedAt: Long, val position: LatLng?)

    fun <T> group(items: List<T>, shot: (T) -> Shot): List<List<T>> {
        /**
         * Shots with equal times keep their input order.
         */
        val ordered = items.sortedBy { shot(it).capturedAt }
        val groups = mutableListOf<MutableList<T>>()
        /**
         * Never compared for the first item, since an empty group list always starts a flight.
         */
        var lastTime = 0L
        var lastPosition: LatLng? = null

        for (item in ordered) {
            val current = shot(item)
            val newFlight = groups.isEmpty() || startsNewFlight(current, lastTime, lastPosition)
            if (newFlight) {
                groups.add(mutableListOf())
                // A new flight does not measure against the previous flight's place.
                lastPosition = null
            }
            groups.last() += item
            lastTime = current.capturedAt
            // A shot without a position keeps the last known one as the reference.
            if (current.position != null) lastPosition = current.position
        }
        return groups
    }

    private fun startsNewFlight(current: Shot, lastTime: Long, lastPosition: LatLng?): Boolean {
        val gapMs = current.capturedAt - lastTime
        if (gapMs > MAX_GAP_MS) return true
        val distance = if (current.position != null && lastPosition != null)
            Geo.distanceMeters(current.position, lastPosition)
        else null
        if (distance != null && distance > OTHER_PLACE_METERS) return true
        if (gapMs > SAME_FLIGHT_GAP_MS) {
            // A 20-minute gap at 200 m splits, at 100 m does not, and with no position it always
            // splits.
            return distance == null || distance > SAME_PLACE_METERS
        }
        return false
    }
}
