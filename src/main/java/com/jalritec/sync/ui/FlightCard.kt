/*
 * Renders one flight as a card and sends every action to SyncEngine by flight id. The picking,
 * creating and renaming flags are remembered per flight id, so they reset when the slot shows
 * another flight. Each of the picker and new-job toggles closes the other, so at most one is open.
 * JobPicker reloads jobs whenever the search text changes. NewJobForm loads projects and types
 * once and preselects the last choice before createJobInProject is called.
 */
package com.jalritec.sync.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.photos.EngineState
import com.jalritec.sync.photos.FlightCover
import com.jalritec.sync.photos.FlightJob
import com.jalritec.sync.photos.FlightRecord
import com.jalritec.sync.photos.JobTypeChoice
import com.jalritec.sync.photos.PhotoState
import com.jalritec.sync.photos.ProjectChoice
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.photos.SyncSession
import com.jalritec.sync.ui.theme.successGreen
import com.jalritec.sync.ui.theme.warningOrange

/**
 * One flight: its cover, times and counts, its job with the picker, and what can be done with it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlightCard(
    flight: FlightRecord,
    status: EngineState,
    session: SyncSession?,
    earlier: Boolean,
    logLine: String?,
    onSkip: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on flight.id, so an open panel for one flight never carries over to another flight
    // shown in the same slot.
    var picking by remember(flight.id) { mutableStateOf(false) }
    var creating by remember(flight.id) { mutableStateOf(false) }
    var renaming by remember(flight.id) { mutableStateOf(false) }
    // The cover is decoded again only when the id or coverSavedAt changes, so a newly saved cover
    // replaces the old bitmap. A missing file gives null, and then the image and its spacer are
    // left out.
    val cover = remember(flight.id, flight.coverSavedAt) {
        FlightCover.file(context, flight.id).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }
    }
    val muted = MaterialTheme.colorScheme.onSurfaceVariant

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                cover?.let {
                    Image(
                        it.asImageBitmap(), contentDescription = "Flight cover", contentScale = ContentScale.Crop,
                        modifier = Modifier.size(96.dp).clip(RoundedCornerShape(8.dp))
                    )
                    Spacer(Modifier.width(16.dp))
                }
                Column(Modifier.weight(1f)) {
                    Text("Flight ${FlightText.time(flight.startedAt)}", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        "${FlightText.photos(flight.total)} · ${FlightText.bytes(flight.totalBytes)} · " +
                            "${flight.copied} copied · ${flight.uploaded} uploaded",
                        fontSize = 14.sp, color = muted
                    )
                    // Speed and time left show only while uploads run and this flight still has
                    // copied photos that are not uploaded.
                    if (flight.copied > flight.uploaded && status.uploadsRunning) {
                        // Bytes left counts every photo not yet uploaded, whether waiting, copied
                        // or failed. For example, three 5 MB photos not yet uploaded give 15 MB.
                        val left = flight.photos.filter { it.state != PhotoState.UPLOADED }.sumOf { it.sizeBytes }
                        // listOfNotNull drops a null speed or a null time left, so the line shows
                        // both, one, or is empty.
                        Text(
                            listOfNotNull(FlightText.speed(status.uploadBytesPerSecond), FlightText.timeLeft(left, status.uploadBytesPerSecond))
                                .joinToString(" · "),
                            fontSize = 13.sp, color = muted
                        )
                    }
                    if (flight.allUploaded) Text("All photos uploaded", fontSize = 13.sp, color = successGreen)
                    logLine?.let { Text(it, fontSize = 13.sp, color = muted) }
                }
            }

            val job = flight.job
            if (job != null) {
                FlightJobSummary(job)
            }
            flight.jobNote?.let { Text(it, fontSize = 14.sp, color = warningOrange) }
            if (flight.failed.isNotEmpty()) {
                Text("${FlightText.photos(flight.failed.size)} could not be copied or uploaded.", fontSize = 14.sp, color = warningOrange)
            }
            if (flight.mappingFlight) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Build a 3D map", Modifier.weight(1f), fontSize = 14.sp)
                    // A null session counts as allowed. Only an explicit false from canStartMaps
                    // disables the switch and shows it off, whatever buildMap holds.
                    Switch(
                        checked = flight.buildMap && session?.canStartMaps != false,
                        enabled = session?.canStartMaps != false,
                        onCheckedChange = { SyncEngine.setBuildMap(context, flight.id, it) }
                    )
                }
            }
            flight.mapNote?.let { Text(it, fontSize = 14.sp, color = if (flight.mapFailed) warningOrange else muted) }

            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (earlier) Button(onClick = { SyncEngine.approve(context, flight.id) }) { Text("Add this flight") }
                // Opening the picker closes the new-job panel, and the label depends on whether a
                // job is already set.
                OutlinedButton(onClick = { picking = !picking; creating = false }) { Text(if (job == null) "Choose job" else "Change job") }
                if (job != null) TextButton(onClick = { renaming = !renaming }) { Text("Rename job") }
                // && binds tighter than ||. The button needs a flight with no job and with a
                // centre, and then either create rights plus a flight that allows creating, or the
                // right to add jobs to projects. A null session hides it.
                if (job == null && flight.center != null && (session?.canCreateJobs == true && flight.canCreateJob || session?.canAddJobsToProjects == true)) {
                    TextButton(onClick = { creating = !creating; picking = false }) { Text("New job") }
                }
                // Retry appears only while the flight has failed photos. The map retry appears
                // only while the map has failed.
                if (flight.failed.isNotEmpty()) TextButton(onClick = { SyncEngine.retryFailed(context, flight.id) }) { Text("Try again") }
                if (flight.mapFailed) TextButton(onClick = { SyncEngine.retryMap(context, flight.id) }) { Text("Try the map again") }
                if (!flight.skipped) TextButton(onClick = onSkip) { Text("Skip") }
            }

            // The job != null check keeps the rename row closed if the job is cleared while the
            // row is open.
            if (renaming && job != null) {
                // The field starts from the job's current name and resets when the job id changes,
                // so switching jobs discards any unsaved text.
                var name by remember(job.jobId) { mutableStateOf(job.name) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(name, { name = it }, label = { Text("Job name") }, singleLine = true, modifier = Modifier.weight(1f))
                    TextButton(onClick = { SyncEngine.renameJob(context, flight.id, name); renaming = false }) { Text("Save") }
                }
            }
            // Choosing a job files the flight under it and closes the picker.
            if (picking) JobPicker(flight) { SyncEngine.chooseJob(context, flight.id, it); picking = false }
            if (creating) {
                // With create rights the job is made in one tap. Otherwise the form asks for a
                // project and a type.
                if (session?.canCreateJobs == true) {
                    Button(onClick = { SyncEngine.createJobHere(context, flight.id); creating = false }) {
                        // Shows the suggested name after a colon when there is one, and nothing
                        // after here when there is none.
                        Text("Create a job here${flight.suggestedJobName?.let { ": $it" } ?: ""}")
                    }
                } else {
                    NewJobForm(flight, session) { creating = false }
                }
            }
            // Shown while the engine lists this flight as having a job in creation.
            if (flight.id in status.creatingJobFor) Text("Creating the job…", fontSize = 13.sp, color = muted)
        }
    }
}

/** A job's name with its project, address and distance from the flight. */
@Composable
internal fun FlightJobSummary(job: FlightJob) {
    Column(Modifier.padding(12.dp)) {
        Text(job.name, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        // Each missing part is dropped, including a distance the formatter returns as null. If all
        // parts are missing, the details line is not shown.
        val details = listOfNotNull(job.projectName, job.address, FlightText.distance(job.distanceMeters)?.let { "$it away" })
        if (details.isNotEmpty()) {
            Text(details.joinToString(" · "), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The jobs near the flight, or those matching the search, to file the flight under. */
@Composable
private fun JobPicker(flight: FlightRecord, onPick: (FlightJob) -> Unit) {
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    // Null until the first load finishes, which is what shows the loading text.
    var jobs by remember { mutableStateOf<List<FlightJob>?>(null) }
    // Restarts on every change to the query, cancelling the load in progress. A failed load
    // becomes an empty list, so "No job found." also covers errors.
    LaunchedEffect(query) {
        jobs = runCatching { SyncEngine.jobsFor(context, flight.id, query) }.getOrDefault(emptyList())
    }
    OutlinedTextField(query, { query = it }, label = { Text("Search jobs") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    val list = jobs
    when {
        list == null -> Text("Loading jobs…", fontSize = 13.sp)
        list.isEmpty() -> Text("No job found.", fontSize = 13.sp)
        else -> {
            // Built again only when a new list arrives.
            val item = remember(list) { JobPickerItem(list, onPick) }
            // Capped at 320 dp, so a long list scrolls inside its box instead of stretching the
            // card.
            LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(list.size) { index -> with(item) { invoke(index) } }
            }
        }
    }
}

/** A new job in a project, an existing one or a new one, of a chosen type. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun NewJobForm(flight: FlightRecord, session: SyncSession?, onDone: () -> Unit) {
    val context = LocalContext.current
    var projects by remember { mutableStateOf(emptyList<ProjectChoice>()) }
    var types by remember { mutableStateOf(emptyList<JobTypeChoice>()) }
    // A pair holding the last project id and the last type id, used only to preselect chips.
    val last = remember { SyncEngine.lastNewJobChoice(context) }
    var project by remember { mutableStateOf<ProjectChoice?>(null) }
    var type by remember { mutableStateOf<JobTypeChoice?>(null) }
    var newProject by remember { mutableStateOf("") }
    var name by remember { mutableStateOf(flight.suggestedJobName.orEmpty()) }
    // Runs once per form, loading projects before types. Each list falls back to empty if its load
    // fails.
    LaunchedEffect(Unit) {
        projects = runCatching { SyncEngine.projectsForNewJob(context) }.getOrDefault(emptyList())
        types = runCatching { SyncEngine.jobTypesForNewJob(context) }.getOrDefault(emptyList())
        // A stored project that is no longer offered leaves no project selected. A stored type
        // that is missing falls back to the first type offered.
        project = projects.firstOrNull { it.id == last.first }
        type = types.firstOrNull { it.id == last.second } ?: types.firstOrNull()
    }
    OutlinedTextField(name, { name = it }, label = { Text("Job name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    Text("Project", fontSize = 13.sp)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Tapping the selected chip clears the project, which brings back the new project field
        // when project creation is allowed.
        projects.forEach { p -> FilterChip(project == p, { project = if (project == p) null else p }, { Text(p.name) }) }
    }
    if (project == null && session?.canCreateProjects == true) {
        OutlinedTextField(newProject, { newProject = it }, label = { Text("New project name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
    Text("Job type", fontSize = 13.sp)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A type chip cannot be cleared: tapping the selected one keeps it selected.
        types.forEach { t -> FilterChip(type == t, { type = t }, { Text(t.name) }) }
    }
    // Requires a type, a non-blank name, and either a chosen project or a new project name. The
    // typed name is passed only when no project is chosen, so a selected chip wins over typed
    // text. type!! relies on this enabled check.
    Button(
        enabled = type != null && name.isNotBlank() && (project != null || newProject.isNotBlank()),
        onClick = {
            SyncEngine.createJobInProject(context, flight.id, project, newProject.takeIf { project == null }, type!!, name)
            onDone()
        }
    ) { Text("Create job") }
}
