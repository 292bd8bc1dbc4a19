package com.jalritec.sync.auth

// One selectable workspace.
data class WorkspaceChoice(
    // Workspace id.
    val id: String,
    // Display name, never null (falls back to WorkspaceChoices.UNNAMED)
    val name: String,
    // The user's role in it, raw API value, may be null
    val role: String?,
    // True for the workspace the backend marked as the default
    val isDefault: Boolean,
)
