package com.jalritec.sync.photos

import android.content.Context
import com.jalritec.sync.settings.AppSettings
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SyncEngine {
    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the others launched on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var droneJob: Job? = null
    private var uploadJob: Job? = null
    private lateinit var appContext: Context
    internal lateinit var store: FlightStore
    internal lateinit var settings: AppSettings

    internal val _state = MutableStateFlow(EngineState())
    val state: StateFlow<EngineState> = _state

    /** Wakes the upload loop; pending wake-ups collapse into one. */
    internal val kick = Channel<Unit>(Channel.CONFLATED)

    /**
     * The synchronized wrappers guard single calls from IO threads; iterating them still needs a
     * lock on the set itself.
     */
    internal val inFlight: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    internal val settling: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    private val finishing: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    private val existingPhotos: MutableMap<String, Set<String>> = Collections.synchronizedMap(LinkedHashMap())

    internal val copyMeter = SpeedMeter()
    internal val uploadMeter = SpeedMeter()

    private val _session = MutableStateFlow<SyncSession?>(null)
    val sessionState: StateFlow<SyncSession?> = _session

    private var session: SyncSession?
        get() = _session.value
        set(value) {
            _session.value = value
        }

    /** One long-lived repository, rebuilt only when the selected workspace changes. */
    @Volatile
    private var repository: JobRepository? = null
    @Volatile
    private var repositoryWorkspace: String? = null

    @Synchronized
    private fun prepare(context: Context) {
        // Only the first caller's context is used; the application context is kept so no Activity
        // outlives its screen through this object.
        if (!::appContext.isInitialized) {
            appContext = context.applicationContext
            store = FlightStore.get(appContext)
            settings = AppSettings.getInstance(appContext)
        }
    }

    @Synchronized
    internal fun repo(): JobRepository {
        val current = repository
        val workspace = current?.workspaceId()
        // The repository is reused only while its own workspace id still matches the one it was
        // built for, so a workspace switch is noticed on the next call here.
        if (current != null && workspace == repositoryWorkspace) return current
        return JobRepository(appContext).also {
            repository = it
            repositoryWorkspace = it.workspaceId()
            // The workspace changed: drop what was cached for the old one.
            session = null
            existingPhotos.clear()
        }
    }

    /** The account changed: drop everything scoped to the old one. */
    @Synchronized
    fun accountChanged() {
        droneJob?.cancel()
        uploadJob?.cancel()
        repository = null
        repositoryWorkspace = null
        session = null
        existingPhotos.clear()
        // Observers of state see an empty EngineState after the switch.
        _state.value = EngineState()
    }

    @Synchronized
    fun start(context: Context, reason: String) {
        prepare(context)
        // With no workspace selected nothing starts. repo() runs before the busy check, so a
        // workspace switch clears the cached session even when a run is active.
        val workspace = repo().workspaceId() ?: return
        // A finished or cancelled drone job counts as idle, so a later start launches a new run.
        if (droneJob?.isActive == true) return
        SyncReport.step("run_started", mapOf("reason" to reason))

        PhotoSyncService.start(appContext)
        startMeters()
        droneJob = scope.launch { runDrone(workspace) }
        ensureUploads()
    }

    /**
     * Resume unfinished flights when any active flight has copied photos waiting to upload,
     * a job that has not settled yet, or a map still to be made. The map check is only
     * reached for settled flights with no copied photos.
     */
    @Synchronized
    fun resume(context: Context) {
        prepare(context)
        val workspace = repo().workspaceId() ?: return
        val candidates = activeFlights(workspace)
        val hasWork = candidates.any { flight ->
            flight.photos.any { it.state == PhotoState.COPIED } ||
                !flight.jobSettled ||
                needsMap(flight)
        }
        if (!hasWork) return
        for (flight in activeFlights(workspace)) {
            if (!flight.jobSettled) {
                // Not settled yet: run the full catch-up.
                scope.launch { resumeFlight(flight) }
            } else {
                // Settled, just waiting on uploads or its map.
                scope.launch { resumeSettled(flight) }
            }
        }
        ensureUploads()
    }

    /**
     * Make sure uploads are happening regardless of the run that queued them, and wake
     * the loop right now. This call never blocks.
     */
    @Synchronized
    internal fun ensureUploads() {
        if (uploadJob?.isActive != true) {
            PhotoSyncService.start(appContext)
            startMeters()
            uploadJob = scope.launch { runUploads() }
        }
        // trySend on a conflated channel never suspends; a wake-up sent before the loop first
        // waits is kept, not lost.
        kick.trySend(Unit)
    }

    val isBusy: Boolean get() = droneJob?.isActive == true || uploadJob?.isActive == true

    /** Starts the meter loop unless it is already running. */
    @Synchronized
    private fun startMeters() {
        if (meterJob?.isActive == true) return
        meterJob = scope.launch { runMeters() }
    }
    private var meterJob: Job? = null

    private const val PHOTOS_PER_CREDIT = 100
    private const val MAX_JOB_CHOICES = 8
    private const val MIN_MAP_PHOTOS = 10
    private const val JOB_SETTLE_ATTEMPTS = 20
    /**
     * 300 × 1024 × 1024 = 314,572,800 bytes.
     */
    private const val FREE_SPACE_MARGIN_BYTES = 300L * 1024 * 1024

    /**
     * Flights the engine is responsible for: stored in this workspace, not skipped, and
     * either inside the auto-upload window or approved. Newest first.
     */
    private fun activeFlights(workspaceId: String): List<FlightRecord> {
        val autoFrom = settings.autoUploadFrom(workspaceId)
        return store.all()
            .filter {
                // A flight started exactly at the auto-upload start counts as inside the window.
                it.workspaceId == workspaceId && !it.skipped &&
                    (it.startedAt >= autoFrom || it.approved)
            }
            .sortedByDescending { it.startedAt }
    }

    /**
     * Whether a flight that is not approved started before the auto-upload window of
     * its workspace.
     */
    fun isEarlier(context: Context, flight: FlightRecord): Boolean {
        prepare(context)
        // Uses the same boundary as activeFlights, so a flight started exactly at the window start
        // is not earlier.
        return !flight.approved && flight.startedAt < settings.autoUploadFrom(flight.workspaceId)
    }

}
