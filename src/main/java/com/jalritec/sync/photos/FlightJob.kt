/*
 * A data record for one job within a project, with optional place fields and a plain-string source
 * tag.
 */
package com.jalritec.sync.photos

data class FlightJob(
    val projectId: String,
    val jobId: String,
    val name: String,
    val address: String? = null,
    val distanceMeters: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    /** Where this entry came from; see the SOURCE_* values. */
    val source: String = SOURCE_MATCHED,
    val projectName: String? = null
) {
    /**
     * Values for source; a FlightJob built without naming one gets SOURCE_MATCHED.
     */
    companion object {
        const val SOURCE_MATCHED = "matched"

        const val SOURCE_CREATED = "created"

        const val SOURCE_PICKED = "picked"
    }
}
