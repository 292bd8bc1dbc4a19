/*
 * Wraps a nullable list of job maps parsed from a JSON reply.
 */
package com.jalritec.sync.data.model

data class MapsResponse(
    val maps: List<JobMapDto>?,
)
