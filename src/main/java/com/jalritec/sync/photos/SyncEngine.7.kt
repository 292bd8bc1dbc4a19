package com.jalritec.sync.photos

import android.content.Context
import com.jalritec.sync.settings.AppSettings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The sync engine singleton; observe [state]. */
object SyncEngine {

    /**
     * Both are lateinit; reading either before it is set throws.
     */
    private lateinit var settings: AppSettings
    private lateinit var store: FlightStore
    /**
     * SupervisorJob keeps one failed background job from cancelling the scope and the other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** Cloud repository; null until created. */
    @Volatile private var repository: JobRepository? = null

    private val _state = MutableStateFlow(EngineState())
    val state: StateFlow<EngineState> = _state
    /** Ids being settled; guards a concurrent settle of the same flight. */
    private val settling = mutableSetOf<String>()

    /**
     * Resolve the project names for a set of project ids. Jobs-only sessions skip the lookup
     * outright, and any failure degrades to name-less rather than breaking the caller.
     */
    private suspend fun projectNames(projectIds: List<String>): Map<String, String> {
        if (projectIds.isEmpty()) return emptyMap()
        // Only a loaded session whose jobsOnly is false gets names; a null session or a jobs-only
        // one returns an empty map.
        if (loadSession()?.jobsOnly != false) return emptyMap()
        return try {
            repo().projectNames(projectIds)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the catch-all below.
            throw e
        } catch (e: Exception) {
            emptyMap() // a failed lookup must not break the caller
        }
    }

    private fun RankedJob.toFlightJob(source: String, names: Map<String, String>): FlightJob =
        FlightJob(
            projectId = job.projectId,
            jobId = job.jobId,
            name = job.name,
            address = job.address,
            distanceMeters = distanceMeters,
            jobLat = job.position?.latitude,
            jobLon = job.position?.longitude,
            kind = source,
            projectName = names[job.projectId],
        )

    /**
     * Options for attaching a flight to a job. A query of 2+ characters matches this device's
     * open jobs by name/address and adds the server's results for the query; a shorter query
     * lists all open jobs. The nearest forty are returned, labelled with their project names.
     */
    suspend fun jobsFor(context: Context, flightId: String, query: String): List<FlightJob> {
        prepare(context)
        val flight = store.flight(flightId)
        val center = flight?.center
        val repo = repo()
        val q = query.trim()
        // The length is checked on the trimmed query, so " a " lists all open jobs.
        val candidates = if (q.length < 2) {
            repo.openJobs()
        } else {
            // Offline name match: every query token must appear in the job's name or address ...
            val tokens = AddressText.tokens(query)
            val offline = repo.openJobs().filter { c ->
                val hay = AddressText.tokens("${c.name} ${c.address.orEmpty()}").joinToString(" ")
                // Substring match on the joined tokens, so a token "oak" also matches "oakwood".
                tokens.all { hay.contains(it) }
            }
            // ... plus the server search; a failed search adds nothing.
            val remote = runCatching { repo.searchJobs(q) }.getOrDefault(emptyList())
            (offline + remote).distinctBy { it.jobId }
        }
        // Rank by distance from the flight's center, when it has one.
        val ranked = JobMatcher.rank(center, candidates)
        // Cut after ranking, so the nearest forty are kept, or fewer when there are fewer
        // candidates.
        val top = ranked.take(40)
        // Label every option with its project name.
        val projectNames = projectNames(top.map { it.job.projectId })
        return top.map { it.toFlightJob("picked", projectNames) }
    }

    /** Projects to file a new job under. */
    suspend fun projectsForNewJob(context: Context): List<ProjectChoice> {
        prepare(context)
        return repo().projects(includeRemote = true)
    }

    /** Job types offered for a new job. */
    suspend fun jobTypesForNewJob(context: Context): List<JobTypeChoice> {
        prepare(context)
        return repo().jobTypes()
    }

    /** Last-used project + job type for the current workspace; both null without a workspace. */
    fun lastNewJobChoice(context: Context): Pair<String?, String?> {
        prepare(context)
        // Without a workspace, settings are not read at all.
        val ws = repo().workspaceId() ?: return null to null
        return settings.lastNewJobProject(ws) to settings.lastNewJobType(ws)
    }

    /**
     * Create a job named [name] of [type] at the flight's center, in [existingProject] or in a new
     * project named [newProjectName] (trimmed, at most 100 characters), in the background.
     */
    fun createJobInProject(
        context: Context,
        flightId: String,
        existingProject: ProjectChoice?,
        newProjectName: String?,
        type: JobTypeChoice,
        name: String,
    ) {
        prepare(context)
        val stray = store.flight(flightId) ?: return
        // A flight without a center has no place to file the job, so nothing happens.
        val filedAt = stray.center ?: return
        val typed = name.trim()
        // Trimmed before the cut, e.g. "  North Yard  " becomes "North Yard".
        val projectName = newProjectName?.trim()?.take(100)
        // Needs no job yet, a non-blank name, and either an existing project or a non-blank new
        // project name.
        if (stray.job == null && typed.isNotEmpty() && (existingProject != null || !projectName.isNullOrEmpty())) {
            // A flight id already in the set means a settle is under way, so a second tap does
            // nothing.
            if (!settling.add(flightId)) return
            _state.update { it.copy(creatingJobFor = it.creatingJobFor + flightId) }
            scope.launch {
                createJobInProjectJob(
                    existingProject,
                    type,
                    typed,
                    filedAt,
                    stray,
                    flightId,
                    projectName,
                )
            }
        }
    }

    /**
     * Create a job at the flight's own center in the background, when the flight has no job yet
     * and may create one.
     */
    fun createJobHere(context: Context, flightId: String) {
        prepare(context)
        val stray = store.flight(flightId) ?: return
        val anchor = stray.center ?: return
        if (stray.job != null || !stray.canCreateJob) return
        if (!settling.add(flightId)) return
        _state.update { it.copy(creatingJobFor = it.creatingJobFor + flightId) }
        scope.launch { createJobHereJob(stray, anchor, flightId) }
    }

}
