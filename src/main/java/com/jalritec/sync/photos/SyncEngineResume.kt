/*
 * Resuming a flight only runs job settling for its id.
 */
package com.jalritec.sync.photos

internal suspend fun SyncEngine.resumeBody(flight: FlightRecord) {
        settleJob(flight.id)
    }
