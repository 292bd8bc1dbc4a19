/*
 * Holds the id and url returned after creating a file; either may be null.
 */
package com.jalritec.sync.data.model

data class CreateJobFileResponse(
    val id: String?,
    val url: String?
)
