/*
 * Parses a creation reply that carries the new id and a "job_id" key.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class CreateProjectResponse(
    val id: String?,
    @SerializedName("job_id")
    val jobId: String?
)
