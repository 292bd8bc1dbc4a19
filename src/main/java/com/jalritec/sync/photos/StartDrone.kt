package com.jalritec.sync.photos

/**
 * Copies this workspace's photos off the drone.
 */
internal suspend fun SyncEngine.startDrone(workspaceId: String) {
    // The workspace id is passed on to runDrone unchanged.
    runDrone(workspaceId)
}
