/*
 * Request body that creates a project together with a job, nesting a CreateJobBody under the job
 * key.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class CreateProjectBody(
    val name: String,
    @SerializedName("start_date") val startDate: String,
    val status: String,
    val job: CreateJobBody
)
