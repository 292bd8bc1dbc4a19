package com.jalritec.sync.photos

import com.jalritec.sync.data.model.CreateJobBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Create a brand-new job in an EXISTING project [project], dated to the flight, as a one-time job
 * of [type], dropped at the mission-area [center].
 *
 * The job is first sent with a status; on a 400 it is repeated without it.
 */
suspend fun JobRepository.createJobInProject(
    flightStartedAt: Long,
    project: ProjectChoice,
    name: String,
    center: LatLng,
    type: String,
): FlightJob {
    // Same local-calendar-day formatting as for a standalone job.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(flightStartedAt))
    var response = api.createJobInProject(
        project.id,
        createJobBody(name, type, date, center, JobRepository.NEW_JOB_STATUS),
    )
    // Only a 400 triggers the retry, and only once; any other code reaches body() unchanged.
    if (response.code() == 400) {
        response = api.createJobInProject(project.id, createJobBody(name, type, date, center, null))
    }
    val job = body("create_job_in_project", response)
    // A missing id is reported with code 200 because the reply itself succeeded.
    val jobId = job.id ?: throw ApiException("create_job_in_project", 200, "The new job came back without an id.")
    // the job list changed; refetch next time
    cachedJobsAt = 0L
    return FlightJob(
        projectId = project.id,
        jobId = jobId,
        name = name,
        distanceMeters = 0.0,
        latitude = center.latitude,
        longitude = center.longitude,
        source = FlightJob.SOURCE_CREATED,
        projectName = project.name,
    )
}

/**
 * Unlike createProjectBody, the project type comes from the caller; the kind is always one-time.
 */
private fun createJobBody(
    name: String,
    type: String,
    date: String,
    center: LatLng,
    status: String?,
): CreateJobBody {
    return CreateJobBody(
        name = name,
        type = type,
        jobPattern = "one_time",
        startDate = date,
        latitude = center.latitude,
        longitude = center.longitude,
        status = status,
    )
}
