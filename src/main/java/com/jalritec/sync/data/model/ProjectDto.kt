/*
 * Holds a project's id and name, both nullable when absent from JSON.
 */
package com.jalritec.sync.data.model

data class ProjectDto(
    val id: String?,
    val name: String?,
)
