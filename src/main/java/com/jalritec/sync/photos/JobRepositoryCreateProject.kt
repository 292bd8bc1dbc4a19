package com.jalritec.sync.photos

import com.jalritec.sync.data.model.CreateProjectOnlyBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Create a brand-new PROJECT named [name], dated to the flight, and return it as a [ProjectChoice]
 * so the picker can select it and flow into creating a job inside it.
 */
suspend fun JobRepository.createProject(flightStartedAt: Long, name: String): ProjectChoice {
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(flightStartedAt))
    var response = api.createProjectOnly(
        CreateProjectOnlyBody(name = name, startDate = date, status = "in_progress"),
    )
    // On a 400 the request is repeated without the status.
    if (response.code() == 400) response = api.createProjectOnly(CreateProjectOnlyBody(name = name, startDate = date, status = null))
    // A second 400 is not retried again; it goes to body() like any other reply.
    val id = body("create_project", response).id
        ?: throw ApiException("create_project", 200, "The new project came back without an id.")
    cachedProjectsAt = 0L
    // Recording the name here means the new id never needs a name lookup.
    projectNameById[id] = name
    return ProjectChoice(id, name)
}
