package com.jalritec.sync.auth

import android.content.Context
import android.util.Log
import com.jalritec.sync.data.model.WorkspaceSummaryDto
import com.jalritec.sync.network.RetrofitInstance
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Log tag private to this file, so other files cannot reference it.
 */
private const val TAG = "JalriTec_Workspaces"

object WorkspaceChoices {

    // Shown for an entry without a name
    const val UNNAMED = "Workspace without a name"

    // Converts the API rows of WorkspacesResponse into selectable entries
    fun from(items: List<WorkspaceSummaryDto>): List<WorkspaceChoice> {
        // Rows with a null or blank id are skipped. For a duplicate id, the first row wins.
        val choices = items.mapNotNull { dto ->
            val id = dto.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // companyName wins unless blank. For example, companyName "  " with sidebarCompanyName
            // " Ops " gives "Ops".
            val name = listOf(dto.companyName, dto.sidebarCompanyName)
                .firstOrNull { !it.isNullOrBlank() }
                ?.trim() ?: UNNAMED
            WorkspaceChoice(id = id, name = name, role = dto.role, isDefault = dto.isDefault == true)
        }
        // Drop duplicate ids, then put the default first and sort the rest by name
        return choices.distinctBy { it.id }
            .sortedWith(compareByDescending<WorkspaceChoice> { it.isDefault }.thenBy { it.name.lowercase() })
    }

    // Maps a raw role to a display label; unknown roles show as "Member"
    fun roleLabel(role: String?): String? = when (role) {
        null -> null
        "" -> null
        "root" -> "Owner"
        "project_manager" -> "Project Manager"
        "ops_lead" -> "Ops Lead"
        "pilot" -> "Pilot"
        "client" -> "Client"
        else -> "Member"
    }

    private const val LOAD_TIMEOUT_MS = 12_000L

    /**
     * After this many pages the rows loaded so far are returned, even if a cursor remains.
     */
    private const val MAX_PAGES = 5

    // Loads the workspaces page by page (at most MAX_PAGES) within LOAD_TIMEOUT_MS; null on failure or timeout
    suspend fun load(context: Context): List<WorkspaceChoice>? = withContext(Dispatchers.IO) {
        try {
            // The timeout covers all pages together. When it runs out, the result is null.
            withTimeoutOrNull(LOAD_TIMEOUT_MS) {
                val api = RetrofitInstance.getAuthenticatedApiService(context.applicationContext)

                val all = mutableListOf<WorkspaceSummaryDto>()
                var cursor: String? = null
                var pages = 0
                do {
                    val response = api.getWorkspaces(cursor)
                    val body = response.body()
                    // A single failed page discards the pages already loaded.
                    if (!response.isSuccessful || body == null) {
                        Log.w(TAG, "Could not load the workspaces: ${response.code()}")
                        return@withTimeoutOrNull null
                    }
                    // A page with no list adds nothing, but its cursor is still followed.
                    body.workspaces?.let(all::addAll)
                    cursor = body.cursor
                    pages++
                } while (cursor != null && pages < MAX_PAGES)

                // A successful load with no usable rows gives an empty list, not null.
                from(all)
            }
        } catch (e: CancellationException) {
            // Rethrown so the caller's cancellation is not turned into a null result.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not load the workspaces", e)
            null
        }
    }
}
