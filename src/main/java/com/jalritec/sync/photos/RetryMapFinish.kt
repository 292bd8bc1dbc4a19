package com.jalritec.sync.photos

/**
 * Finishes the flight with this id if it is done.
 */
internal suspend fun SyncEngine.retryMapFinish(flightId: String) {
    // Shares finishIfDone with resumeFinish, so both finish a flight the same way.
    finishIfDone(flightId)
}
