package com.jalritec.sync.photos

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Creates a job for the flight at [center]. A failure is reported and stored on the
 * flight; the flight is always taken out of the "creating job" state afterwards.
 */
internal suspend fun runJobCreation(flight: FlightRecord, center: LatLng, flightId: String) {
    try {
        // Both checks throw so the catch below reports them and stores the message on the flight.
        val session = SyncEngine.loadSession() ?: throw IOException(
            "The workspace and role could not be loaded."
        )
        if (!session.canCreateJobs) {
            throw IOException("This workspace has projects, so the job needs a project.")
        }
        // The address is optional; a failed lookup just leaves it out.
        val address = runCatching { SyncEngine.repo().deviceAddress(center) }.getOrNull()
        SyncEngine.createJob(flight, center, address)
        // Logged only after createJob returns; any earlier failure skips this step.
        SyncReport.step("job_create_tapped", mapOf("flight_id" to flightId))
        SyncEngine.ensureUploads()
        SyncEngine.finishIfDone(flightId)
    } catch (e: CancellationException) {
        // Rethrown so cancellation is not stored as a failure; the finally block still runs.
        throw e
    } catch (e: Exception) {
        SyncReport.failure("job_create_failed", e, mapOf("flight_id" to flightId))
        SyncEngine.store.update(flightId) {
            it.copy(
                jobNote = "The job could not be created: ${e.message}",
            )
        }
    } finally {
        // Runs on success, failure and cancellation, so the flight never stays in creatingJobFor.
        SyncEngine.settling.remove(flightId)
        SyncEngine._state.update { it.copy(creatingJobFor = it.creatingJobFor - flightId) }
    }
}
