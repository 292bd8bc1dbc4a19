package com.jalritec.sync.photos

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The SyncEngine logic that matches a flight to a job, records the decision,
// and creates a job when none fits.
object SyncEngine {

    // --- Pipeline -------------------------------------------------------------

    /**
     * Decide which job these photos belong to and record the decision on the flight.
     */
    private suspend fun decideJob(flight: FlightRecord) {
        val jobs = repo()
        val session = loadSession()
        val center = flight.center

        // Returns before any job queries, so a flight with no position never reaches the
        // repository.
        if (center == null) {
            // Photos with no usable location: the pilot must choose the job
            // manually.
            store.update(flight.id) {
                it.copy(
                    decisionMessage = "These photos carry no position. Choose the job.",
                    jobChecked = true,
                )
            }
            SyncReport.step("job_decided", mapOf("flight_id" to flight.id, "decision" to "no_position"))
            return
        }

        // The open jobs are kept separate from the search hits so that only their count is
        // reported.
        val jobHits = jobs.openJobs()
        val address = jobs.deviceAddress(center)

        // Jobs found by the street line of the device address join the open
        // jobs. A failed search does not stop the decision; it only leaves
        // fewer candidates.
        val street = AddressText.streetLine(address)
        val hits = jobHits + if (street == null) {
            emptyList()
        } else {
            runCatching { jobs.searchJobs(street) }.getOrDefault(emptyList())
        }
        val decision = JobMatcher.decide(center, street, hits)

        // Project names for the matched job or for the candidates, which are
        // capped at eight.
        val projectIds = when (decision) {
            is JobDecision.One -> listOf(decision.match.job.projectId)
            is JobDecision.Several -> decision.matches.take(8).map { it.job.projectId }
            JobDecision.None -> emptyList()
        }
        // Names are loaded once before branching. For the no-match outcome this list is empty.
        val names = projectNames(projectIds)

        when (decision) {
            is JobDecision.One -> {
                store.update(flight.id) {
                    it.copy(
                        job = toFlightJob(decision.match, source = "matched", names = names),
                        decisionMessage = null,
                        jobChecked = true,
                    )
                }
                SyncReport.step(
                    "job_decided",
                    mapOf(
                        "flight_id" to flight.id,
                        "decision" to "one",
                        "distance_m" to decision.match.distanceMeters,
                        "open_jobs" to jobHits.size,
                        "had_address" to (street != null),
                    ),
                )
            }

            is JobDecision.Several -> {
                store.update(flight.id) {
                    it.copy(
                        candidates = decision.matches.take(8).map { m -> toFlightJob(m, "picked", names) },
                        decisionMessage = "More than one job is near these photos. Choose one.",
                        jobChecked = true,
                    )
                }
                SyncReport.step(
                    "job_decided",
                    mapOf(
                        "flight_id" to flight.id,
                        "decision" to "several",
                        "candidates" to decision.matches.size,
                    ),
                )
            }

            JobDecision.None -> {
                // Without a session the role is unknown, so no decision can be
                // made here.
                if (session == null) {
                    // Only the no-match path needs the session. A throw here leaves the flight
                    // without jobChecked, while the one and several outcomes are recorded even
                    // when the session is null.
                    throw IOException("The workspace and role could not be loaded.")
                }

                // A mapping flight becomes its own job when the role may create
                // jobs; every other flight waits for the pilot to choose.
                if (!flight.mappingFlight || !session.canCreateJobs) {
                    // Either permission lets the pilot add a job, which changes the message and
                    // enables creation on the flight.
                    val canAdd = session.canCreateJobs || session.canAddJobsToProjects
                    store.update(flight.id) {
                        it.copy(
                            decisionMessage = if (canAdd) {
                                "No job exists at this place."
                            } else {
                                "No job exists at this place. Choose one to upload the photos."
                            },
                            canCreateJob = canAdd,
                            addressHint = AddressText.shortAddress(address),
                            jobChecked = true,
                        )
                    }
                    SyncReport.step(
                        "job_decided",
                        mapOf(
                            "flight_id" to flight.id,
                            "decision" to "none",
                            "mapping_flight" to flight.mappingFlight,
                            "can_create" to canAdd,
                            "jobs_only" to session.jobsOnly,
                            "open_jobs" to jobHits.size,
                        ),
                    )
                } else {
                    createJob(flight, center, address)
                }
            }
        }
    }

    /**
     * Create a job for a positioned flight and record it against the flight.
     *
     * A naming failure never loses the job.
     */
    internal suspend fun createJob(flight: FlightRecord, center: LatLng, deviceAddress: String?) {
        val repo = repo()

        // Name the record from the address the controller already holds, or
        // fall back to a dated placeholder.
        val preliminarily = AddressText.shortAddress(deviceAddress)
        // The placeholder uses the device's default locale, so month names vary by device.
        // startedAt is read as epoch milliseconds.
        val placeholder = preliminarily
            ?: "New roof ${SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(Date(flight.startedAt))}"

        // The record is created under the placeholder first because the server address lookup
        // takes the created job.
        var job = repo.createJob(placeholder, center, flight.startedAt)
        var named = deviceAddress

        if (preliminarily == null) {
            // The device had no usable address; ask the server for one and
            // rename the job when it yields a name.
            val address = runCatching { repo.serverAddress(job) }.getOrNull()
            val server = AddressText.shortAddress(address)
            if (server != null) {
                named = address
                // A failed rename must not fail creation: the record exists
                // and keeps its placeholder name.
                val renamed = runCatching { repo.rename(job, server, preClassified = true) }.isSuccess
                // Only the local copy changes, and only on success, so the recorded name matches
                // what the rename left on the server.
                if (renamed) job = job.copy(name = server)
            }
        }

        // named is the server's address whenever the server yielded a short address, even if the
        // rename failed and the job kept its placeholder name.
        job = job.copy(address = named)
        store.update(flight.id) {
            it.copy(
                job = job,
                candidates = emptyList(),
                decisionMessage = null,
                canCreateJob = false,
                jobChecked = true,
            )
        }

        SyncReport.step(
            "job_created",
            mapOf(
                "flight_id" to flight.id,
                "job_id" to job.jobId,
                "named_from" to when {
                    // The address was known before creation.
                    preliminarily != null -> "controller"
                    named != null -> "server"
                    else -> "placeholder"
                },
            ),
        )
    }

}
