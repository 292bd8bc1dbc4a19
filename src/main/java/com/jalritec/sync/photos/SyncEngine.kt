package com.jalritec.sync.photos

import android.content.Context
import android.util.Log
import com.jalritec.sync.photos.dji.DjiSdk
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.util.NetworkMonitor
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeoutOrNull

object SyncEngine {
    private const val TAG = "JalriTec_SyncEngine"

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
                scope.launch { resumeBody(flight) }
            } else {
                // Settled, just waiting on uploads or its map.
                scope.launch { resumeFinish(flight) }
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
            uploadJob = scope.launch { ensureUploadsBody() }
        }
        // trySend on a conflated channel never suspends; a wake-up sent before the loop first
        // waits is kept, not lost.
        kick.trySend(Unit)
    }

    fun isBusy(): Boolean = droneJob?.isActive == true || uploadJob?.isActive == true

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

    internal suspend fun runDrone(workspaceId: String) {
        val start = System.currentTimeMillis()
        // Counters and messages from the previous run are cleared before anything can fail.
        _state.update {
            it.copy(
                phase = EnginePhase.CONNECTING,
                droneRunning = true,
                readDone = 0,
                readTotal = 0,
                errorStep = null,
                errorMessage = null,
                copyingFlightId = null,
            )
        }
        val watcher = scope.launch { watchDrone() }
        var link: DroneLink? = null
        try {
            val l = DroneLinks.open(appContext)
            // Assigned only after open succeeds, so finally releases nothing when open throws.
            link = l

            val info = l.connect()
            SyncReport.droneConnected(info, l.kind)
            SyncReport.step("connected", mapOf("duration_ms" to System.currentTimeMillis() - start))
            _state.update { it.copy(phase = EnginePhase.LISTING, droneModel = info.model) }

            val listStart = System.currentTimeMillis()
            val files = l.listPhotos()
            val photos = files.filter { DroneLinks.isPhoto(it.name) }
            SyncReport.step(
                "card_listed",
                mapOf(
                    "files" to files.size,
                    "photos" to photos.size,
                    "duration_ms" to System.currentTimeMillis() - listStart,
                ),
            )
            // With duplicate keys, the last photo listed wins.
            val onCard = photos.associateBy { it.key }

            val known = store.knownPhotoKeys(workspaceId)
            // Photos already stored for this workspace are never read again; an empty store reads
            // every photo.
            val fresh = photos.filter { it.key !in known }

            _state.update {
                it.copy(phase = EnginePhase.READING, readDone = 0, readTotal = fresh.size, newPhotos = fresh.size)
            }
            val readStart = System.currentTimeMillis()
            val records = ArrayList<PhotoRecord>()
            for (photo in fresh) {
                records.add(readRecord(l, photo))
                _state.update { it.copy(readDone = records.size) }
            }
            if (fresh.isNotEmpty()) {
                SyncReport.step(
                    "details_read",
                    mapOf(
                        "photos" to fresh.size,
                        "without_details" to records.count { it.detailsError != null },
                        "without_position" to records.count { it.details.position == null },
                        "duration_ms" to System.currentTimeMillis() - readStart,
                    ),
                )
            }

            mergeIntoFlights(workspaceId, records, info.model)
            refreshCardState(workspaceId, onCard)

            // Settle every active flight whose job has not settled yet.
            val flights = activeFlights(workspaceId)
            for (flight in flights) {
                if (!flight.jobSettled) {
                    // Launched without waiting, so settling runs alongside uploads and copying.
                    scope.launch { settleFlight(flight) }
                }
            }

            ensureUploads()

            _state.update { it.copy(phase = EnginePhase.COPYING) }
            for (flight in flights) {
                copyFlight(l, flight.id, onCard)
            }

            _state.update {
                it.copy(
                    phase = EnginePhase.FINISHED,
                    copyingFlightId = null,
                    checkedAt = System.currentTimeMillis(),
                )
            }
            SyncReport.step("drone_finished", mapOf("duration_ms" to System.currentTimeMillis() - start))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Drone run failed", e)
            val drone = e as? DroneException
            SyncReport.failure(
                name = "drone_failed",
                error = e,
                properties = mapOf("duration_ms" to System.currentTimeMillis() - start),
            )
            _state.update {
                it.copy(
                    phase = EnginePhase.FAILED,
                    errorStep = drone?.step ?: "unknown",
                    errorMessage = drone?.message ?: "Something went wrong while reading the drone: ${e.message}",
                    copyingFlightId = null,
                    checkedAt = System.currentTimeMillis(),
                )
            }
        } finally {
            // runCatching keeps a failing release from replacing the original exception or
            // skipping the state reset and kick below.
            runCatching { link?.release() }
            watcher.cancel()
            _state.update { it.copy(droneRunning = false) }
            // trySend never suspends; on the conflated channel, repeated kicks collapse into one
            // pending signal.
            kick.trySend(Unit)
        }
    }

    /** A DJI drone that disconnects during the run ends the run; photos already copied keep uploading. */
    private suspend fun watchDrone() {
        DjiSdk.state.first { it.productConnected }
        DjiSdk.state.first { !it.productConnected }
        droneJob?.cancel()
    }

    /** One photo's details, read at most twice; if no read succeeds the details stay empty and the error is kept. */
    private suspend fun readRecord(drone: DroneLink, photo: CardPhoto): PhotoRecord {
        var details = PhotoDetails()
        var error: String? = null
        var attempt = 1
        // Attempts 1 and 2 run, so a photo is read at most twice before its error is kept.
        while (attempt < 3) {
            try {
                details = drone.readDetails(photo)
                // Clears the first attempt's error once the retry succeeds.
                error = null
                break
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled sync stops here instead of being
                // recorded as a failed read.
                throw e
            } catch (e: Exception) {
                // Falls back to the exception's class name when it carries no message, so the
                // error is never null after a failure.
                error = e.message ?: e::class.java.simpleName
            }
            attempt++
        }
        if (error != null) {
            SyncReport.step(
                "details_failed",
                mapOf("photo" to photo.name, "error_message" to error),
            )
        }
        return PhotoRecord(
            photo.key,
            photo.index,
            photo.name,
            photo.sizeBytes,
            photo.capturedAt,
            details.latitude,
            details.longitude,
            details.relativeAltitude,
            details.gimbalPitch,
            error,
        )
    }

    /**
     * Groups fresh photos in with what's already filed. A group that holds photos of a flight we
     * already have grows that flight; fresh photos that group together with nothing filed become
     * a new flight.
     */
    private fun mergeIntoFlights(workspaceId: String, fresh: List<PhotoRecord>, droneModel: String) {
        if (fresh.isEmpty()) return
        val filed = store.all().filter { it.workspaceId == workspaceId }

        // Filed photos carry their flight id and fresh ones carry null, so each group shows which
        // flight, if any, it touches.
        val shots = filed.flatMap { f -> f.photos.map { Grouped(it, f.id) } } +
            fresh.map { Grouped(it, null) }

        for (group in FlightGrouper.group(shots) { FlightGrouper.Shot(it.record.capturedAt, it.record.details.position) }) {
            val newPhotos = group.filter { it.flightId == null }.map { it.record }
            // Groups of only filed photos are left untouched.
            if (newPhotos.isEmpty()) continue // nothing to add to this one
            // If a group spans several filed flights, the fresh photos join only the first one
            // found; those flights stay separate.
            val existingId = group.firstNotNullOfOrNull { it.flightId }

            if (existingId != null) {
                // Fresh photos that group with a filed flight join that flight.
                store.update(existingId) { flight ->
                    val merged = (flight.photos + newPhotos).sortedBy { it.capturedAt }
                    flight.copy(
                        photos = merged,
                        mappingFlight = MappingFlightRule.looksLikeMappingFlight(merged.map { it.details }),
                    )
                }
                SyncReport.step("flight_grew", mapOf("flight_id" to existingId, "new_photos" to newPhotos.size))
            } else {
                val ordered = newPhotos.sortedBy { it.capturedAt }
                val flight = FlightRecord(
                    id = "$workspaceId-${ordered.first().capturedAt}",
                    workspaceId = workspaceId,
                    photos = ordered,
                    mappingFlight = MappingFlightRule.looksLikeMappingFlight(ordered.map { it.details }),
                    buildMap = settings.isBuildMapEnabled(),
                    droneModel = droneModel,
                )
                store.put(flight)
                // Only reported; flights started before the auto-upload cutoff are still stored.
                val predates = flight.startedAt < settings.autoUploadFrom(workspaceId)
                SyncReport.step(
                    "flight_found",
                    mapOf(
                        "flight_id" to flight.id,
                        "photos" to ordered.size,
                        "bytes" to flight.totalBytes,
                        "mapping_flight" to flight.mappingFlight,
                        "has_position" to (flight.center != null),
                        "earlier" to predates,
                    ),
                )
            }
        }
    }

    /**
     * Points waiting photos at their current index on the card; waiting photos that are no
     * longer on the card are marked failed.
     */
    private fun refreshCardState(workspaceId: String, onCard: Map<String, CardPhoto>) {
        for (flight in store.all().filter { it.workspaceId == workspaceId }) {
            if (flight.photos.none { it.state == PhotoState.WAITING }) continue
            store.update(flight.id) { f ->
                f.copy(photos = f.photos.map { photo ->
                    when (photo.state) {
                        PhotoState.WAITING -> {
                            val live = onCard[photo.key]
                            if (live == null) {
                                photo.copy(state = PhotoState.FAILED, failedStep = "copy", lastError = "This photo is no longer on the drone's card.")
                            } else {
                                // Photos are matched by key because their index on the card can
                                // shift between syncs.
                                photo.copy(index = live.index)
                            }
                        }
                        else -> photo
                    }
                })
            }
        }
    }

    /** Where an imported flight's photos are kept: under the app's own files directory. */
    private fun localFolder(flightId: String) = File(appContext.filesDir, "photos/$flightId")

    /**
     * Saves a flight's cover from one of its photos that is already on the phone, unless the
     * flight already has one. With a preferred key only that photo is used; otherwise the
     * middle one.
     */
    private fun saveCover(flightId: String, preferredPhoto: String?) {
        val target = FlightCover.file(appContext, flightId)
        if (target.exists()) return
        val flight = store.flight(flightId) ?: return
        val onPhone = flight.photos.filter { it.localPath?.let(::File)?.exists() == true }
        val photo = if (preferredPhoto != null) {
            // A preferred photo not on the phone means no cover; the middle photo is not used
            // instead.
            onPhone.firstOrNull { it.key == preferredPhoto }
        } else {
            // Middle photo: 5 on the phone gives index 2. None gives null and no cover.
            onPhone.getOrNull(onPhone.size / 2)
        }
        val source = photo?.localPath?.let(::File) ?: return
        // The time is recorded only when the save succeeds.
        if (FlightCover.save(source, target)) store.update(flightId) { it.copy(coverSavedAt = System.currentTimeMillis()) }
    }

    @Throws(DroneException::class)
    private suspend fun copyFlight(
        link: DroneLink,
        flightId: String,
        onCard: Map<String, CardPhoto>
    ) {
        val record = store.flight(flightId) ?: return
        val pending = record.photos
            .filter { it.state == PhotoState.WAITING }
            .sortedBy { it.key }
        if (pending.isEmpty()) return

        _state.update { it.copy(copyingFlightId = flightId) }
        // Make sure the flight's folder exists before copying into it.
        val folder = localFolder(flightId)
        folder.mkdirs()

        // Pick and save the flight's cover before copying anything.
        val cover = FlightCover.pick(record.photos)
        val coverKey = cover?.key
        saveCover(flightId, coverKey)

        val attempts = RemoteSwitches.load().copyRetries
        var done = 0
        var doneBytes = 0L
        val start = System.currentTimeMillis()

        // If there is no cover file yet, start with the cover photo, so the
        // list picks up an image after the first file rather than after all of them.
        val ordered = if (FlightCover.file(appContext, flightId).exists()) pending
            else pending.sortedBy { if (it.key == coverKey) 0 else 1 }

        // sortedBy is stable, so only the cover moves first and the rest keep key order.
        for (onPhone in ordered) {
            // Reread the flight for every photo so a skip made mid-copy stops before the next
            // file.
            val current = store.flight(flightId) ?: return
            if (current.skipped) return

            // Photos no longer on the card are passed over and stay WAITING.
            val camera = onCard[onPhone.key] ?: continue
            val free = appContext.filesDir.usableSpace

            // Stop before the controller runs out of room, rather than
            // copying into a full disk. Keep 300 MB free on top of the photo.
            val needed = onPhone.sizeBytes + FREE_SPACE_MARGIN_BYTES
            if (free < needed) {
                throw DroneException(
                    step = "copy",
                    code = "controller_full",
                    message = "The controller's storage is full. Free some space, then tap Check again."
                )
            }

            val target = File(folder, onPhone.name)
            val before = System.currentTimeMillis()
            var handled = false
            var lastError: Throwable? = null

            // With copyRetries of zero or less no attempt runs, so the photo is reported with an
            // "unknown" failure.
            for (attempt in 1..attempts) {
                try {
                    // Count only the increase since the last report, starting
                    // from whatever is already in the file, so bytes are never counted twice.
                    var counted = if (target.exists()) target.length() else 0L
                    link.copy(camera, target) { got ->
                        copyMeter.add(maxOf(got - counted, 0L))
                        counted = got
                    }

                    // Verify before we trust it. A file that came out short
                    // must not reach the upload stage.
                    if (onPhone.sizeBytes > 0 && target.length() != onPhone.sizeBytes) {
                        val got = target.length()
                        target.delete()
                        throw DroneException(
                            step = "copy",
                            code = "size_mismatch",
                            message = "The copy came out at $got bytes, the card says ${onPhone.sizeBytes}."
                        )
                    }

                    handled = true
                    break
                } catch (e: CancellationException) {
                    // Rethrow cancellation so a cancelled sync stops at once instead of being
                    // logged and retried like a copy failure.
                    throw e
                } catch (e: Exception) {
                    lastError = e
                    Log.w(TAG, "Copy attempt $attempt failed for ${onPhone.name}", e)
                    // Backoff grows per attempt: 800 ms, 1600 ms, 2400 ms. It also waits after the
                    // final attempt.
                    delay(800L * attempt)
                }
            }

            if (handled) {
                store.updatePhoto(flightId, onPhone.key) {
                    it.copy(
                        state = PhotoState.COPIED,
                        localPath = target.absolutePath,
                        failedStep = null,
                        lastError = null
                    )
                }

                done += 1
                doneBytes += onPhone.sizeBytes

                if (onPhone.key == coverKey) saveCover(flightId, coverKey)
                // Reported once per call, on the first successful copy.
                if (done == 1) {
                    SyncReport.step("first_photo_copied", mapOf(
                        "flight_id" to flightId,
                        "bytes" to onPhone.sizeBytes,
                        "duration_ms" to (System.currentTimeMillis() - before)
                    ))
                }

                // Tell the uploader there is something new to send.
                kick.trySend(Unit)
                continue
            }

            val failure = lastError ?: IllegalStateException("unknown")
            SyncReport.failure("copy_failed", failure, mapOf(
                "flight_id" to flightId,
                "photo" to onPhone.name
            ))

            // Did the link drop, or is it just this one file?
            if (runCatching { link.connect() }.isFailure) {
                throw DroneException(
                    step = "copy",
                    code = "link_lost",
                    message = "The link to the drone was lost. Photos already copied keep uploading. Switch the drone back on and tap Check again to copy the rest.",
                    cause = failure
                )
            }

            // The link is fine, so it was the file. Flag it for
            // the user rather than failing the whole flight.
            store.updatePhoto(flightId, onPhone.key) {
                it.copy(
                    state = PhotoState.FAILED,
                    failedStep = "copy",
                    lastError = failure.message ?: "The copy failed."
                )
            }
        }

        saveCover(flightId, null)

        // Clamped to 1 ms so the rate never divides by zero; 5,000,000 bytes in 2,000 ms gives
        // 2,500 bytes per millisecond, reported as 2,500,000.
        val took = maxOf(System.currentTimeMillis() - start, 1L)
        SyncReport.step("flight_copied", mapOf(
            "flight_id" to flightId,
            "photos" to done,
            "bytes" to doneBytes,
            "duration_ms" to took,
            "bytes_per_second" to (doneBytes * 1000 / took),
            "failed" to (store.flight(flightId)?.failed?.size ?: 0)
        ))

        finishIfDone(flightId)
    }

    /** Loads the session and keeps it. Null until a workspace is chosen or when loading fails. */
    internal suspend fun loadSession(): SyncSession? {
        if (!repo().workspaceChosen()) return null
        // A failed load is not kept, so the next call tries again.
        return session ?: try {
            repo().session().also { session = it }
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            Log.w(TAG, "Could not load the session", e)
            null
        }
    }

    // ---------------- Job selection ----------------
    //
    // Decides the job of one flight. A failed lookup is retried after a pause, up to 20
    // attempts; a lookup the server refuses is not retried.

    internal suspend fun settleJob(flightId: String) {
        if (!repo().workspaceChosen()) return
        // add returns false when the flight is already present, so a concurrent call for the same
        // flight returns here without waiting.
        if (!settling.add(flightId)) return
        try {
            for (attempt in 1..JOB_SETTLE_ATTEMPTS) {
                // The flight is re-read on every attempt so that changes made during the pause end
                // the loop.
                val flight = store.flight(flightId) ?: return
                if (flight.jobSettled || flight.skipped) return   // picked in the meantime

                val error = try {
                    decideJob(flight)
                    kick.trySend(Unit)
                    finishIfDone(flightId)
                    null
                } catch (e: CancellationException) { throw e }
                  catch (e: Exception) { e }

                if (error == null) {
                    return
                }
                // Only the first failed attempt is reported.
                Log.w(TAG, "Could not settle the job, attempt $attempt", error)
                if (attempt == 1) {
                    SyncReport.failure("job_lookup_failed", error, mapOf("flight_id" to flightId))
                }
                // Only 4xx codes stop retrying; 5xx and non-ApiException failures are retried.
                val serverRefused = error is ApiException && error.httpCode in 400..499
                store.update(flightId) { f ->
                    f.copy(
                        jobNote = if (serverRefused) {
                            "JalriTec did not allow this: ${error.message} " +
                                "You can still choose a job by hand."
                        } else {
                            "No connection to JalriTec. The job is picked as soon as the connection is back."
                        },
                        skipped = serverRefused,   // later calls leave the flight alone
                    )
                }
                if (serverRefused) return
                // After the 20th failure the pause still runs, so a flight that never settles
                // holds its settling entry for about 20 × 15 s = 300 s.
                delay(15_000L)
            }
        } finally {
            // Runs on return, failure and cancellation alike, so a later call can settle the
            // flight again.
            settling.remove(flightId)
        }
    }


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
                    jobNote = "These photos carry no position. Choose the job.",
                    jobSettled = true,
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
            is JobDecision.Several -> decision.matches.take(MAX_JOB_CHOICES).map { it.job.projectId }
            JobDecision.None -> emptyList()
        }
        // Names are loaded once before branching. For the no-match outcome this list is empty.
        val names = projectNames(projectIds)

        when (decision) {
            is JobDecision.One -> {
                store.update(flight.id) {
                    it.copy(
                        job = decision.match.toFlightJob(source = FlightJob.SOURCE_MATCHED, names = names),
                        jobNote = null,
                        jobSettled = true,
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
                        jobChoices = decision.matches.take(MAX_JOB_CHOICES).map { m -> m.toFlightJob(FlightJob.SOURCE_PICKED, names) },
                        jobNote = "More than one job is near these photos. Choose one.",
                        jobSettled = true,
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
                    // without jobSettled, while the one and several outcomes are recorded even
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
                            jobNote = if (canAdd) {
                                "No job exists at this place."
                            } else {
                                "No job exists at this place. Choose one to upload the photos."
                            },
                            canCreateJob = canAdd,
                            suggestedJobName = AddressText.shortAddress(address),
                            jobSettled = true,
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
        val nameFromDevice = AddressText.shortAddress(deviceAddress)
        // The placeholder uses the device's default locale, so month names vary by device.
        // startedAt is read as epoch milliseconds.
        val placeholder = nameFromDevice
            ?: "New roof ${SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(Date(flight.startedAt))}"

        // The record is created under the placeholder first because the server address lookup
        // takes the created job.
        var job = repo.createJob(flight.startedAt, placeholder, center)
        var named = deviceAddress

        if (nameFromDevice == null) {
            // The device had no usable address; ask the server for one and
            // rename the job when it yields a name.
            val address = runCatching { repo.serverAddress(job) }.getOrNull()
            val server = AddressText.shortAddress(address)
            if (server != null) {
                named = address
                // A failed rename must not fail creation: the record exists
                // and keeps its placeholder name.
                val renamed = runCatching { repo.rename(job, server, alsoProject = true) }.isSuccess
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
                jobChoices = emptyList(),
                jobNote = null,
                canCreateJob = false,
                jobSettled = true,
            )
        }

        SyncReport.step(
            "job_created",
            mapOf(
                "flight_id" to flight.id,
                "job_id" to job.jobId,
                "named_from" to when {
                    // The address was known before creation.
                    nameFromDevice != null -> "controller"
                    named != null -> "server"
                    else -> "placeholder"
                },
            ),
        )
    }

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
            latitude = job.position?.latitude,
            longitude = job.position?.longitude,
            source = source,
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
        return top.map { it.toFlightJob(FlightJob.SOURCE_PICKED, projectNames) }
    }

    /** Projects to file a new job under. */
    suspend fun projectsForNewJob(context: Context): List<ProjectChoice> {
        prepare(context)
        return repo().projects(force = true)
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
        val flight = store.flight(flightId) ?: return
        // A flight without a center has no place to file the job, so nothing happens.
        val center = flight.center ?: return
        val typed = name.trim()
        // Trimmed before the cut, e.g. "  North Yard  " becomes "North Yard".
        val projectName = newProjectName?.trim()?.take(100)
        // Needs no job yet, a non-blank name, and either an existing project or a non-blank new
        // project name.
        if (flight.job == null && typed.isNotEmpty() && (existingProject != null || !projectName.isNullOrEmpty())) {
            // A flight id already in the set means a settle is under way, so a second tap does
            // nothing.
            if (!settling.add(flightId)) return
            _state.update { it.copy(creatingJobFor = it.creatingJobFor + flightId) }
            scope.launch {
                createJobInProjectBody(
                    existingProject,
                    type,
                    typed,
                    center,
                    flight,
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
        val flight = store.flight(flightId) ?: return
        val center = flight.center ?: return
        if (flight.job != null || !flight.canCreateJob) return
        if (!settling.add(flightId)) return
        _state.update { it.copy(creatingJobFor = it.creatingJobFor + flightId) }
        scope.launch { runJobCreation(flight, center, flightId) }
    }

    /** Picks a different job for a flight. Saves the new job and resets
     *  uploaded photos so they go up again to the new job. */
    fun chooseJob(context: Context, flightId: String, job: FlightJob) {
        prepare(context)
        val current = store.flight(flightId) ?: return
        val oldJob = current.job
        if (oldJob?.jobId == job.jobId) return // same job tapped; nothing to do

        store.update(flightId) { f ->
            val picked = job.copy(source = FlightJob.SOURCE_PICKED)
            val resetPhotos = f.photos.map { p ->
                when {
                    // Uploaded photos and ones whose upload failed go up
                    // again: from the local copy if it is still there,
                    // otherwise after copying them again.
                    p.state == PhotoState.UPLOADED ||
                        (p.state == PhotoState.FAILED && p.failedStep == "upload") -> {
                        // A photo whose local file still exists only needs uploading again;
                        // without it the photo goes back to waiting for a new copy.
                        val stillThere = p.localPath?.let { File(it).exists() } == true
                        if (stillThere) p.copy(state = PhotoState.COPIED, fileId = null, failedStep = null, lastError = null)
                        else p.copy(state = PhotoState.WAITING, localPath = null, fileId = null, failedStep = null, lastError = null)
                    }
                    else -> p
                }
            }
            // Old file ids, the folder and the map result belong to the old job, so they are
            // cleared and the flight counts as not done.
            f.copy(photos = resetPhotos, job = picked, mapNote = null, mapDone = false, mapFailed = false)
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
            scope.launch { deleteUploadedPhotos(oldFileIds, oldJob) }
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
        scope.launch { renameJobBody(oldJob, clean, flightId) }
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
        store.update(flightId) { f -> f.copy(mapNote = null, mapDone = false, mapFailed = false) }
        scope.launch { retryMapFinish(flightId) }
    }

    fun retryFailed(context: Context, flightId: String) {
        prepare(context)
        store.update(flightId) { f ->
            val photos = f.photos.map { p ->
                if (p.state != PhotoState.FAILED) p
                else if (p.failedStep == "upload" && p.localPath?.let { File(it).exists() } == true)
                    // Only a failed upload with its local file still there goes back to copied;
                    // every other failure starts again from the copy.
                    p.copy(state = PhotoState.COPIED, failedStep = null, lastError = null)
                else
                    p.copy(state = PhotoState.WAITING, localPath = null, failedStep = null, lastError = null)
            }
            f.copy(photos = photos, mapNote = null, mapFailed = false)
        }
        start(appContext, "retry")
    }

    fun setBuildMap(context: Context, flightId: String, enabled: Boolean) {
        prepare(context)
        settings.setBuildMapEnabled(enabled)
        // The setting is saved for later flights, and this flight is also marked pending.
        store.update(flightId) { f -> f.copy(buildMap = enabled) }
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
        _state.update { it.copy(uploadsRunning = true) }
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
                    withTimeoutOrNull(4000L) { kick.receive() }
                    continue
                }
                // Network is checked only once there is a photo to send, so waitingForNetwork is
                // never set while the queue is empty.
                if (!net.canSync(settings.isWifiOnlyEnabled())) {
                    _state.update { it.copy(waitingForNetwork = true) }
                    delay(4000L)
                    continue
                }
                _state.update { it.copy(waitingForNetwork = false) }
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
                            uploadOne(flight.id, photo.key)
                        } finally {
                            // Always free this slot, even on error or cancel,
                            // or the pool shrinks to zero and dies.
                            inFlight.remove(key)
                        }
                    } finally {
                        uploadGate.release()
                        // Wake the pump to pick up the next photo right away.
                        kick.trySend(Unit)
                    }
                }
            }
        } finally {
            // Runs on every exit, including the workspace return and cancellation, so the
            // uploading flag is never left set.
            _state.update { it.copy(uploadsRunning = false, waitingForNetwork = false) }
        }
    }

    suspend fun uploadOne(flightId: String, photoKey: String) {
        val flight = store.flight(flightId) ?: return
        val job = flight.job ?: return
        val photo = flight.photos.firstOrNull { it.key == photoKey } ?: return
        val file = photo.localPath?.let { File(it) }
        // Without its local file the photo goes back to WAITING to be copied again.
        if (file == null || !file.exists()) {
            store.updatePhoto(flightId, photoKey) { it.copy(state = PhotoState.WAITING, localPath = null) }
            return
        }
        val repo = repo()
        // A failed lookup caches an empty set, so every photo of this job is uploaded rather than
        // skipped.
        val seen = existingPhotos.getOrPut(job.jobId) {
            runCatching { repo.existingPhotoKeys(job) }.getOrDefault(emptySet())
        }
        // Name plus size marks a photo as already on the server; a match is marked uploaded with
        // no transfer.
        if (JobRepository.photoKey(photo.name, photo.sizeBytes) in seen) {
            store.updatePhoto(flightId, photoKey) {
                it.copy(state = PhotoState.UPLOADED, failedStep = null, lastError = null)
            }
            finishIfDone(flightId)
            return
        }
        val attempts = RemoteSwitches.load().uploadRetries
        var lastError: Throwable? = null
        var remoteKey: String? = null
        // With uploadRetries at zero or below the loop never runs and the photo fails with
        // "unknown".
        for (attempt in 1..attempts) {
            try {
                remoteKey = repo.uploadPhoto(photo.name, job, file, flight.workspaceId)
                break
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                Log.w(TAG, "Upload attempt $attempt failed for ${photo.name}", e)
                // Authorization failures are not retried.
                if (e is ApiException && (e.httpCode == 401 || e.httpCode == 403)) break
                // Linear backoff: 2 s, then 4 s, then 6 s.
                delay(2_000L * attempt)
            }
        }
        if (remoteKey != null) {
            // The flight was reassigned to another job meanwhile: drop the uploaded copy.
            if (store.flight(flightId)?.job?.jobId != job.jobId) {
                repo.deletePhoto(job, remoteKey)
                return
            }
            uploadMeter.add(photo.sizeBytes)
            store.updatePhoto(flightId, photoKey) {
                it.copy(state = PhotoState.UPLOADED, fileId = remoteKey, failedStep = null, lastError = null)
            }
            finishIfDone(flightId)
        } else {
            val failure = lastError ?: IllegalStateException("unknown")
            val api = failure as? ApiException
            SyncReport.failure(
                "upload_failed", failure, mapOf(
                    "flight_id" to flightId,
                    "photo" to photo.name,
                    "http_code" to api?.httpCode,
                    "api_step" to api?.step,
                )
            )
            store.updatePhoto(flightId, photoKey) {
                it.copy(
                    state = PhotoState.FAILED,
                    failedStep = "upload",
                    lastError = failure.message ?: "The upload failed.",
                )
            }
            finishIfDone(flightId)
        }
    }

    /**
     * A map is due only once no photo is waiting or merely copied and at least one was uploaded.
     */
    private fun needsMap(f: FlightRecord): Boolean = f.job != null && !f.mapDone && !f.mapFailed &&
            f.uploaded > 0 &&
            f.photos.none { it.state == PhotoState.WAITING || it.state == PhotoState.COPIED }

    suspend fun finishIfDone(flightId: String) {
        val flight = store.flight(flightId) ?: return
        if (!repo().workspaceChosen()) return
        if (flight.skipped) return

        if (needsMap(flight)) {
            // A second call for a flight already being finished returns at once. The finally block
            // frees the flight even when a step throws.
            if (!finishing.add(flightId)) return
            try {
                SyncReport.step("flight_uploaded", mapOf(
                    "flight_id" to flightId, "photos" to flight.uploaded,
                    "failed" to flight.failed.size, "bytes" to flight.totalBytes,
                    "job_source" to flight.job?.source))
                startMapIfWanted(flight)
                // Copies are removed only after the map step, and only if every photo is uploaded.
                removeCopies(flightId)
            } finally {
                finishing.remove(flightId)
            }
        } else {
            removeCopies(flightId)
        }
    }


    private fun removeCopies(flightId: String) {
        // Read again so that updates made while starting the map are seen.
        val flight = store.flight(flightId) ?: return
        if (!flight.allUploaded) return
        val dir = localFolder(flightId)
        val hasLocal = flight.photos.any { p -> (p.localPath != null) }
        // With no folder and no local paths, the store is not written.
        if (!dir.exists() && !hasLocal) return
        // A failed delete is ignored, and the stored local paths are still cleared.
        runCatching { dir.deleteRecursively() }
        if (hasLocal) {
            store.update(flightId) { cur ->
                cur.copy(photos = cur.photos.map { p -> p.copy(localPath = null) })
            }
        }
    }

    private suspend fun startMapIfWanted(flight: FlightRecord) {
        val job = flight.job ?: return
        if (!flight.buildMap) {
            store.update(flight.id) { f ->
                f.copy(mapNote = null, mapDone = true)
            }
            return
        }

        val session = loadSession()
        val photoCount = flight.uploaded
        // Rounds up to one credit per 100 photos, at least one: 250 photos gives (250+99)/100 = 3,
        // and 0 photos still gives 1.
        val creditsNeeded = maxOf(1, (photoCount + PHOTOS_PER_CREDIT - 1) / PHOTOS_PER_CREDIT)
        val reason: String? = when {
            !flight.mappingFlight -> "No map was started: this was not a mapping flight."
            session != null && !session.mapsEntitled -> "No map was started: this workspace has no maps."
            session != null && !session.canStartMaps -> "Your role cannot start maps. Someone with access can start it from the job."
            photoCount < MIN_MAP_PHOTOS -> "No map was started: a map needs at least 10 photos."
            flight.failed.isNotEmpty() -> {
                val n = flight.failed.size
                if (n == 1) "No map was started because 1 photo is missing. Try it again first."
                else "No map was started because $n photos are missing. Try them again first."
            }
            // Credits are only compared when the session reports a remaining count. Without a
            // session or a count, this check passes.
            session?.mapCreditsRemaining?.let { creditsNeeded > it } == true ->
                "No map was started: the workspace is out of map credits."
            else -> null
        }
        // Checked after the reasons are built, so a missing session on a mapping flight overrides
        // every reason, even too few photos.
        if (session == null && flight.mappingFlight) {
            store.update(flight.id) { f ->
                f.copy(mapNote = "The map did not start: no connection to Skyfolio.", mapFailed = true)
            }
            return
        }
        if (reason != null) {
            // With no failed photos the reason is only a note. With failures the flight is also
            // marked mapFailed.
            val clean = flight.failed.isEmpty()
            store.update(flight.id) { f ->
                f.copy(mapNote = reason, mapDone = clean, mapFailed = !clean)
            }
            SyncReport.step("map_not_started", mapOf("flight_id" to flight.id, "reason" to reason))
            return
        }

        try {
            val r = repo().startMap(job, flight.mapProfile, photoCount)
            when (r) {
                is MapStart.Started -> {
                    store.update(flight.id) { f ->
                        f.copy(
                            mapId = r.mapId,
                            mapNote = if (r.queued) "The 3D map is queued. It starts when another map finishes." else "The 3D map is building. You get a notification in Skyfolio when it is ready.",
                            mapDone = true, mapFailed = false
                        )
                    }
                    SyncEngine.session = null
                    SyncReport.step("map_started", mapOf("flight_id" to flight.id, "map_id" to r.mapId, "profile" to flight.mapProfile, "queued" to r.queued, "photos" to photoCount))
                }
                MapStart.AlreadyThere -> {
                    store.update(flight.id) { f -> f.copy(mapNote = "This job already has a map, so no new one was started.", mapDone = true, mapFailed = false) }
                    SyncReport.step("map_not_started", mapOf("flight_id" to flight.id, "reason" to "already_there"))
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not recorded as a failed map.
            throw e
        } catch (e: Exception) {
            SyncReport.failure("map_failed", e, mapOf("flight_id" to flight.id))
            store.update(flight.id) { f -> f.copy(mapNote = "The map did not start: ${e.message ?: "unknown error"}", mapFailed = true) }
        }
    }

    private data class Grouped(val record: PhotoRecord, val flightId: String?)
}
