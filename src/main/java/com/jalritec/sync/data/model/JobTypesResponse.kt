/*
 * Wraps a nullable job type list read from "job_types", plus a cursor string.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class JobTypesResponse(
    @SerializedName("job_types")
    val jobTypes: List<JobTypeDto>?,
    val cursor: String?
)
