/*
 * Carries a list of workspace summaries and a cursor string, both nullable.
 */
package com.jalritec.sync.data.model

data class WorkspacesResponse(
    val workspaces: List<WorkspaceSummaryDto>?,
    val cursor: String?,
)
