package com.jalritec.sync.photos

/**
 * Settles the job of this flight.
 */
internal suspend fun SyncEngine.settleFlight(flight: FlightRecord) {
    // Only the flight's id reaches settleJob; no other field is read here.
    settleJob(flight.id)
}
