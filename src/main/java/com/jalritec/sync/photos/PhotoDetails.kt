/*
 * Holds optional position and flight values of one photo, exposing a position only when both
 * coordinates are present and are not the 0.0, 0.0 pair.
 */
package com.jalritec.sync.photos

/**
 * Location and flight details of one photo.
 */
data class PhotoDetails(val latitude: Double? = null, val longitude: Double? = null, val relativeAltitude: Double? = null, val gimbalPitch: Double? = null) {

    /** Null when a coordinate is missing or both are exactly 0.0. */
    val position: LatLng?
        get() {
            val lat = latitude ?: return null
            val lng = longitude ?: return null
            if (lat == 0.0 && lng == 0.0) return null
            return LatLng(lat, lng)
        }
}
