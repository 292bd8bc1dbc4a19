package com.jalritec.sync.photos

/**
 * The workspace, this acting user's role, and which product experience the app presents.
 *
 * - Jobs-only workspaces create jobs directly, which needs projects.create.
 * - Full workspaces file jobs under an existing project.
 */
data class SyncSession(
    val workspaceId: String,
    val roleToken: String?,
    val jobsOnly: Boolean,
    val mapsEntitled: Boolean,
    val mapCreditsRemaining: Int?,
) {
    /** Create jobs in a jobs-only workspace; needs projects.create. */
    val canCreateJobs: Boolean
        get() = jobsOnly && Permissions.can(roleToken, Permissions.PROJECTS_CREATE)

    /** File jobs under an existing project (Full workspaces only). */
    val canAddJobsToProjects: Boolean
        get() = !jobsOnly && Permissions.can(roleToken, Permissions.JOBS_CREATE)

    /** Create a new project, then optionally file the first job under it. */
    val canCreateProjects: Boolean
        get() = canAddJobsToProjects && Permissions.can(roleToken, Permissions.PROJECTS_CREATE)

    /**
     * Both the workspace entitlement and the maps.manage permission are required, so an entitled
     * workspace still withholds maps from roles that lack that permission.
     */
    val canStartMaps: Boolean
        get() = mapsEntitled && Permissions.can(roleToken, Permissions.MAPS_MANAGE)
}
