package com.jalritec.sync.photos

import com.jalritec.sync.data.model.CreateJobBody
import com.jalritec.sync.data.model.CreateProjectBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Create a brand-new standalone project named [name], dated to the flight, holding one new house
 * job at [center].
 */
suspend fun JobRepository.createJob(
    flightStartedAt: Long,
    name: String,
    center: LatLng,
): FlightJob {
    // No time zone is set, so the date is the flight's calendar day in the device's default time
    // zone.
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(flightStartedAt))
    var response = api.createProject(createProjectBody(name, date, center, JobRepository.NEW_JOB_STATUS))
    // On a 400 the request is repeated without the job status.
    if (response.code() == 400) response = api.createProject(createProjectBody(name, date, center, null))
    val created = body("create_job", response)
    // Both ids are required; a missing one is reported with code 200 because the reply itself
    // succeeded.
    val projectId = created.id ?: throw ApiException("create_job", 200, "The new job came back without an id.")
    val jobId = created.jobId ?: throw ApiException("create_job", 200, "The new job came back without an id.")
    cachedJobsAt = 0L // the list changed; refetch next time
    return FlightJob(
        projectId = projectId, jobId = jobId, name = name,
        distanceMeters = 0.0, latitude = center.latitude, longitude = center.longitude,
        source = FlightJob.SOURCE_CREATED,
    )
}

/**
 * The body for a new project with one job. [status] is the job's status; it is left out when the
 * request is repeated after a 400.
 */
private fun createProjectBody(
    name: String,
    date: String,
    center: LatLng,
    status: String?,
): CreateProjectBody {
    // The project's own status is always sent; only the job's status is dropped on the retry.
    return CreateProjectBody(
        name = name,
        startDate = date,
        status = "in_progress",
        job = CreateJobBody(
            name = name,
            type = JobRepository.NEW_JOB_TYPE,
            jobPattern = "one_time",
            startDate = date,
            latitude = center.latitude,
            longitude = center.longitude,
            status = status,
        ),
    )
}
