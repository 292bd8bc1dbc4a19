/*
 * Creates a job for a flight, either in the given project or in a new one, and checks the
 * session's role before anything is written. It then attaches the new job to the flight, reports
 * it and starts uploads. Any failure other than cancellation is reported and shown as the flight's
 * job note, and in every case the flight is removed from settling and from creatingJobFor.
 */
package com.jalritec.sync.photos

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun SyncEngine.createJobInProjectBody(
    existingProject: ProjectChoice?,
    type: JobTypeChoice,
    trimmed: String,
    center: LatLng,
    flight: FlightRecord,
    flightId: String,
    projectName: String?,
) {
    try {
        val session = loadSession() ?: throw IOException("The workspace and role could not be loaded.")
        if (!session.canAddJobsToProjects) throw IOException("Your role cannot add jobs in this workspace.")
        val repo = repo()
        // A new project is named from projectName and falls back to the trimmed job name.
        val project = existingProject ?: run {
            if (!session.canCreateProjects) throw IOException("Your role cannot add projects in this workspace.")
            repo.createProject(flight.startedAt, projectName ?: trimmed)
        }
        // The address lookup is best effort; a failure leaves the job without one.
        val area = runCatching { repo.deviceAddress(center) }.getOrNull()
        val newJob = repo
            .createJobInProject(flight.startedAt, project, trimmed, center, type.id)
            .copy(address = area)
        // Remembers this project and type per workspace, which is skipped when there is no
        // workspace id.
        repo.workspaceId()?.let { settings.setLastNewJobChoice(it, project.id, type.id) }
        store.update(flightId) {
            it.copy(
                job = newJob,
                jobChoices = emptyList(),
                jobNote = null,
                jobSettled = true,
            )
        }
        SyncReport.step(
            "job_created",
            mapOf(
                "flight_id" to flightId,
                "job_id" to newJob.jobId,
                "named_from" to if (trimmed == flight.suggestedJobName) "controller" else "pilot",
                "in_project" to true,
                "new_project" to (existingProject == null),
                "job_type" to type.id,
            ),
        )
        ensureUploads()
        finishIfDone(flightId)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SyncReport.failure("job_create_failed", e, mapOf("flight_id" to flightId, "in_project" to true))
        store.update(flightId) { it.copy(jobNote = "The job could not be created: ${e.message}") }
    } finally {
        settling.remove(flightId)
        _state.update { it.copy(creatingJobFor = it.creatingJobFor - flightId) }
    }
}
