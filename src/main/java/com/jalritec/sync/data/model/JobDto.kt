/*
 * Holds one job with its optional name, status, coordinates, address and owning project.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; "project_id" binds to projectId and the other fields bind by property name.
 */
data class JobDto(
    val id: String,
    val name: String?,
    val status: String?,
    val latitude: Double?,
    val longitude: Double?,
    val address: String?,
    @SerializedName("project_id")
    val projectId: String?
)
