/*
 * Holds one position as a latitude and longitude pair of doubles.
 */
package com.jalritec.sync.photos

data class LatLng(val latitude: Double, val longitude: Double)
