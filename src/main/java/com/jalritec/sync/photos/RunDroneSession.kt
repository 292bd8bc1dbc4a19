package com.jalritec.sync.photos

/**
 * Loads the sync session.
 */
internal suspend fun SyncEngine.runDroneSession() {
    // Loading the session is the whole step; nothing else runs here.
    loadSession()
}
