package com.jalritec.sync.photos

/**
 * A job that photos could be filed to.
 */
data class JobCandidate(
    val jobId: String,
    val projectId: String,
    val name: String,
    val address: String?,
    val position: LatLng?,
    val status: String? = null,
)
