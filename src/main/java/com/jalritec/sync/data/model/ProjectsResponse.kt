/*
 * Holds a nullable project list and a nullable cursor string from JSON.
 */
package com.jalritec.sync.data.model

data class ProjectsResponse(
    val projects: List<ProjectDto>?,
    val cursor: String?,
)
