/*
 * Request body for a new job with name, type, pattern, start date and coordinates; Gson writes
 * jobPattern and startDate under snake_case keys.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class CreateJobBody(
    val name: String,
    val type: String,
    @SerializedName("job_pattern") val jobPattern: String,
    @SerializedName("start_date") val startDate: String,
    val latitude: Double,
    val longitude: Double,
    val status: String? = null
)
