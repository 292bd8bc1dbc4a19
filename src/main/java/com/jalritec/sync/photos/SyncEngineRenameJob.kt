/*
 * Renames a job; on failure it puts the given job back on the flight, with a note.
 */
package com.jalritec.sync.photos

internal suspend fun SyncEngine.renameJobBody(job: FlightJob, trimmed: String, flightId: String) {
        val session = loadSession()
        val jobsOnly = session?.jobsOnly == true
        // The project is renamed as well only for a created job in a jobs-only session.
        runCatching { repo().rename(job, trimmed, alsoProject = jobsOnly && job.source == FlightJob.SOURCE_CREATED) }
            .onFailure { store.update(flightId) { f -> f.copy(job = job, jobNote = "The name could not be changed: ${it.message}") } }
    }
