package com.jalritec.sync.photos

/**
 * Finishes the flight if it is done.
 */
internal suspend fun SyncEngine.resumeFinish(flight: FlightRecord) {
    // Shares finishIfDone with retryMapFinish, which passes the flight's id directly.
    finishIfDone(flight.id)
}
