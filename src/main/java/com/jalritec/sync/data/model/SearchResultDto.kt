/*
 * Describes one search hit; metadata stays raw JSON of any shape, and jobs nests more hits of this
 * same type.
 */
package com.jalritec.sync.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class SearchResultDto(
    @SerializedName("entity_type") val entityType: String?,
    @SerializedName("entity_id") val entityId: String?,
    val title: String?,
    @SerializedName("project_id") val projectId: String?,
    val metadata: JsonElement?,
    val jobs: List<SearchResultDto>?,
)
