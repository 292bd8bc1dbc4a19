/*
 * Wraps a nullable job list with an optional count and cursor string.
 */
package com.jalritec.sync.data.model

data class JobsResponse(
    val jobs: List<JobDto>?,
    val count: Int?,
    val cursor: String?
)
