package com.jalritec.sync.photos

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object SyncEngine {

    private lateinit var appContext: Context
    private lateinit var store: FlightStore

    /**
     * SupervisorJob keeps a failing watchDrone or settleFlight child from cancelling the scope and
     * its other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow(EngineState())
    val state: StateFlow<EngineState> = _state

    private val kick = Channel<Unit>(Channel.CONFLATED)

    internal suspend fun runDrone(workspaceId: String) {
        val start = System.currentTimeMillis()
        // Counters and messages from the previous run are cleared before anything can fail.
        _state.update {
            it.copy(
                phase = EnginePhase.CONNECTING,
                running = true,
                done = 0,
                pending = 0,
                step = null,
                message = null,
                currentFlight = null,
            )
        }
        scope.launch { watchDrone() }
        var link: DroneLink? = null
        try {
            val l = DroneLinks.open(appContext)
            // Assigned only after open succeeds, so finally releases nothing when open throws.
            link = l

            val info = l.connect()
            SyncReport.droneConnected(info, l.kind)
            SyncReport.step("connected", mapOf("duration_ms" to System.currentTimeMillis() - start))
            _state.update { it.copy(phase = EnginePhase.LISTING, model = info.model) }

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
                it.copy(phase = EnginePhase.READING, done = 0, pending = fresh.size, newPhotos = fresh.size)
            }
            val readStart = System.currentTimeMillis()
            val records = ArrayList<PhotoRecord>()
            for (photo in fresh) {
                records.add(readRecord(l, photo))
                _state.update { it.copy(done = records.size) }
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
                    currentFlight = null,
                    finishedAt = System.currentTimeMillis(),
                )
            }
            SyncReport.step("drone_finished", mapOf("duration_ms" to System.currentTimeMillis() - start))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("JalriTec_SyncEngine", "Drone run failed", e)
            val drone = e as? DroneException
            SyncReport.failure(
                step = "drone_failed",
                error = e,
                extra = mapOf("duration_ms" to System.currentTimeMillis() - start),
            )
            _state.update {
                it.copy(
                    phase = EnginePhase.FAILED,
                    step = drone?.step ?: "unknown",
                    message = drone?.message ?: "Something went wrong while reading the drone: ${e.message}",
                    currentFlight = null,
                    finishedAt = System.currentTimeMillis(),
                )
            }
        } finally {
            // runCatching keeps a failing release from replacing the original exception or
            // skipping the state reset and kick below.
            runCatching { link?.release() }
            _state.update { it.copy(running = false) }
            // trySend never suspends; on the conflated channel, repeated kicks collapse into one
            // pending signal.
            kick.trySend(Unit)
        }
    }

}
