package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

// Body for create project (no job)
data class CreateProjectOnlyBody(
    val name: String,
    @SerializedName("start_date") val startDate: String,
    val status: String? = null
)
