package com.jalritec.sync.photos

/**
 * Equality includes index; compare key to match the same photo across listings.
 */
data class CardPhoto(
    val index: Int,
    val name: String,
    val sizeBytes: Long,
    val capturedAt: Long,
) {
    // Identity built from name, size and capture time, independent of index.
    val key: String get() = "$name|$sizeBytes|$capturedAt"
}
