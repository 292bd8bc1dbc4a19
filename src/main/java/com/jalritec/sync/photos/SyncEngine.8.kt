package com.jalritec.sync.photos

import android.content.Context
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.util.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeoutOrNull

object SyncEngine {

    private lateinit var appContext: Context
    internal lateinit var settings: AppSettings
    internal lateinit var store: FlightStore
    private var droneJob: Job? = null

    /**
     * SupervisorJob keeps one failed upload from cancelling the other uploads or the background
     * work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val _state = MutableStateFlow(EngineState())

    // Keys ("flightId|photoKey") of photos whose upload is running.
    internal val inFlight = mutableSetOf<String>()

    // While not empty, the upload pump keeps waiting instead of stopping.
    internal val settling = mutableSetOf<String>()

    /** Picks a different job for a flight. Saves the new job and resets
     *  uploaded photos so they go up again to the new job. */
    fun chooseJob(context: Context, flightId: String, job: FlightJob) {
        prepare(context)
        val current = store.flight(flightId) ?: return
        val oldJob = current.job
        if (oldJob?.jobId == job.jobId) return // same job tapped; nothing to do

        store.update(flightId) { f ->
            val picked = job.copy(status = "picked")
            val resetPhotos = f.photos.map { p ->
                when {
                    // Uploaded photos and ones whose upload failed go up
                    // again: from the local copy if it is still there,
                    // otherwise after copying them again.
                    p.state == PhotoState.UPLOADED ||
                        (p.state == PhotoState.FAILED && p.failedStep == "upload") -> {
                        // A photo whose local file still exists only needs uploading again;
                        // without it the photo goes back to waiting for a new copy.
                        val stillThere = p.localPath?.let { java.io.File(it).exists() } == true
                        if (stillThere) p.copy(state = PhotoState.COPIED, fileId = null, failedStep = null, lastError = null)
                        else p.copy(state = PhotoState.WAITING, localPath = null, fileId = null, failedStep = null, lastError = null)
                    }
                    else -> p
                }
            }
            // Old file ids, the folder and the map result belong to the old job, so they are
            // cleared and the flight counts as not done.
            f.copy(photos = resetPhotos, job = picked, fileIds = emptyList(), jobFolderId = null, done = false,
                userSwitched = true, mapError = null, mapDone = false, mapFailed = false)
        }
        SyncReport.step("job_changed", mapOf(
            "flight_id" to flightId,
            "had_job" to (oldJob != null),
            "uploaded_before" to current.uploaded))

        // Handle the old job's files in the background.
        if (oldJob != null) {
            // File ids are read from the snapshot taken before the update, because the update
            // clears every photo's fileId.
            val oldFileIds = current.photos.mapNotNull { it.fileId }
            scope.launch { chooseJobWork(oldFileIds, oldJob) }
        }
        // Kick the copy if anything is waiting, otherwise straight to upload.
        if ((store.flight(flightId)?.waitingForCopy ?: 0) > 0) start(appContext, "job_changed")
        else ensureUploads()
    }

    fun renameJob(context: Context, flightId: String, name: String) {
        prepare(context)
        val current = store.flight(flightId) ?: return
        val oldJob = current.job ?: return
        val clean = name.trim()
        // A blank name or the same name after trimming changes nothing.
        if (clean.isEmpty() || clean == oldJob.name) return
        // Show the new name right away, then push it in the background.
        store.update(flightId) { f -> f.copy(job = oldJob.copy(name = clean)) }
        scope.launch { renameJobWork(oldJob, clean, flightId) }
    }

    fun approve(context: Context, flightId: String) {
        prepare(context)
        store.update(flightId) { f -> f.copy(approved = true, skipped = false) }
        SyncReport.step("flight_added", mapOf("flight_id" to flightId))
        start(appContext, "flight_added")
    }

    fun skip(context: Context, flightId: String) {
        prepare(context)
        store.update(flightId) { f -> f.copy(skipped = true) }
        // Tidy the local folder too.
        runCatching { localFolder(flightId).deleteRecursively() }
        SyncReport.step("flight_skipped", mapOf("flight_id" to flightId))
    }

    /** Clears the map state and builds the map again in the background. */
    fun retryMap(context: Context, flightId: String) {
        prepare(context)
        store.update(flightId) { f -> f.copy(mapError = null, mapDone = false, mapFailed = false) }
        scope.launch { retryMapWork(flightId) }
    }

    fun retryFailed(context: Context, flightId: String) {
        prepare(context)
        store.update(flightId) { f ->
            val photos = f.photos.map { p ->
                if (p.state != PhotoState.FAILED) p
                else if (p.failedStep == "upload" && p.localPath?.let { java.io.File(it).exists() } == true)
                    // Only a failed upload with its local file still there goes back to copied;
                    // every other failure starts again from the copy.
                    p.copy(state = PhotoState.COPIED, failedStep = null, lastError = null)
                else
                    p.copy(state = PhotoState.WAITING, localPath = null, failedStep = null, lastError = null)
            }
            f.copy(photos = photos, mapError = null, mapFailed = false)
        }
        start(appContext, "retry")
    }

    fun setBuildMap(context: Context, flightId: String, enabled: Boolean) {
        prepare(context)
        settings.setBuildMapEnabled(enabled)
        // The setting is saved for later flights, and this flight is also marked pending.
        store.update(flightId) { f -> f.copy(buildMapPending = enabled) }
    }

    // Upload pump: fills a pool of slots, and keeps topping up as soon as
    // one frees.
    private fun nextUpload(workspaceId: String): Pair<FlightRecord, PhotoRecord>? {
        for (flight in activeFlights(workspaceId)) {
            // Flights without a job are skipped, and their copied photos wait until a job is
            // picked.
            if (flight.job == null) continue
            val photo = flight.photos.firstOrNull {
                it.state == PhotoState.COPIED && it.localPath != null &&
                    !inFlight.contains("${flight.id}|${it.key}")
            }
            if (photo != null) return flight to photo
        }
        return null
    }
    internal suspend fun uploadPump() {
        _state.update { it.copy(uploading = true) }
        val net = NetworkMonitor(appContext)
        val uploadGate = Semaphore(
            RemoteSwitches.load().uploadParallel.coerceIn(1, 6))
        try {
            while (true) {
                val workspace = repo().workspaceId()
                if (workspace == null || !repo().workspaceChosen()) return
                val next = nextUpload(workspace)
                if (next == null) {
                    // Done when nothing is uploading, no copy is running and
                    // nothing is settling.
                    val copying = droneJob?.isActive == true
                    val settlingNow = inFlight.isNotEmpty() || settling.isNotEmpty()
                    if (!copying && !settlingNow) return
                    // Waits until a finished upload sends a wake or 4 seconds pass, then checks
                    // again for work that a copy may have added.
                    withTimeoutOrNull(4000L) { uploadWake.receive() }
                    continue
                }
                // Network is checked only once there is a photo to send, so waitingNetwork is
                // never set while the queue is empty.
                if (!net.canSync(settings.isWifiOnlyEnabled())) {
                    _state.update { it.copy(waitingNetwork = true) }
                    delay(4000L)
                    continue
                }
                _state.update { it.copy(waitingNetwork = false) }
                val (flight, photo) = next
                val key = "${flight.id}|${photo.key}"
                // The slot is taken before the launch, so at most the gate's number of uploads run
                // at once; the pump blocks here while the pool is full.
                uploadGate.acquire()
                // The key is marked before the upload starts, so the next pass of nextUpload skips
                // this photo instead of starting it twice.
                inFlight.add(key)
                scope.launch {
                    try {
                        try {
                            runUpload(flight, photo)
                        } finally {
                            // Always free this slot, even on error or cancel,
                            // or the pool shrinks to zero and dies.
                            inFlight.remove(key)
                        }
                    } finally {
                        uploadGate.release()
                        // Wake the pump to pick up the next photo right away.
                        uploadWake.trySend(Unit)
                    }
                }
            }
        } finally {
            // Runs on every exit, including the workspace return and cancellation, so the
            // uploading flag is never left set.
            _state.update { it.copy(uploading = false, waitingNetwork = false) }
        }
    }

}
