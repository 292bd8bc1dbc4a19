package com.jalritec.sync.photos

internal suspend fun JobRepository.fetchProjectName(id: String) {
    // Any exception from the call becomes null instead of propagating.
    val name = runCatching { api.getProject(id).body()?.name }.getOrNull()
    // Only a non-blank name is cached; a failed or blank reply leaves the id unresolved.
    if (!name.isNullOrBlank()) projectNameById[id] = name
}
