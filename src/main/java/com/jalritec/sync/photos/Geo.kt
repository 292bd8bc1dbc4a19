package com.jalritec.sync.photos

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Distance and centres, pure Kotlin so they work on any device.
 */
object Geo {

    /**
     * Mean Earth radius, so distances assume a perfect sphere.
     */
    private const val EARTH_RADIUS_METERS = 6_371_000.0

    /** Great-circle distance between two points, in metres. */
    fun distanceMeters(a: LatLng, b: LatLng): Double {
        val φ1 = Math.toRadians(a.latitude)
        val φ2 = Math.toRadians(b.latitude)
        val dλ = Math.toRadians(b.longitude - a.longitude)

        val h = sin((φ2 - φ1) / 2).pow(2) + cos(φ1) * cos(φ2) * sin(dλ / 2).pow(2)
        // Rounding can push h slightly above 1, and the clamp keeps sqrt and asin from returning
        // NaN.
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /**
     * The centre of a set of points, taken as the MEDIAN of their latitudes and longitudes.
     */
    fun center(points: List<LatLng>): LatLng? {
        if (points.isEmpty()) return null
        // A median ignores a single stray point. Latitudes 1, 2 and 100 give a centre latitude of
        // 2.
        val lat = median(points.map { it.latitude })
        val lng = median(points.map { it.longitude })
        return LatLng(lat, lng)
    }

    private fun median(values: List<Double>): Double {
        val sorted = values.sorted()
        val mid = sorted.size / 2
        // An even count averages the two middle values, so 1, 2, 3, 4 gives 2.5.
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2
    }
}
