package com.jalritec.sync.photos

import java.util.concurrent.CancellationException

// Covers finishing a flight's upload, removing local photo copies once they are safe to drop,
// and starting a 3D map when the flight asks for one. Members of this object used here but
// declared elsewhere in it:
//   private fun setSession(value: SyncSession?)
//   @Synchronized fun repo(): JobRepository
//   private fun localFolder(flightId: String): File
//   suspend fun loadSession(): SyncSession?
//   private fun needsMap(flight: FlightRecord): Boolean
object SyncEngine {

    @Volatile private var repository: JobRepository? = null
    private lateinit var store: FlightStore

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

    private val finishing = mutableSetOf<String>()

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
                f.copy(statusNote = null, noFailures = true)
            }
            return
        }

        val session = loadSession()
        val photoCount = flight.uploaded
        // Rounds up to one credit per 100 photos, at least one: 250 photos gives (250+99)/100 = 3,
        // and 0 photos still gives 1.
        val creditsNeeded = maxOf(1, (photoCount + 99) / 100)
        val reason: String? = when {
            !flight.mappingFlight -> "No map was started: this was not a mapping flight."
            session != null && !session.mapsEntitled -> "No map was started: this workspace has no maps."
            session != null && !session.canStartMaps -> "Your role cannot start maps. Someone with access can start it from the job."
            photoCount < 10 -> "No map was started: a map needs at least 10 photos."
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
                f.copy(statusNote = "The map did not start: no connection to Skyfolio.", mapFailed = true)
            }
            return
        }
        if (reason != null) {
            // With no failed photos the reason is only a note. With failures the flight is also
            // marked mapFailed.
            val clean = flight.failed.isEmpty()
            store.update(flight.id) { f ->
                f.copy(statusNote = reason, noFailures = clean, mapFailed = !clean)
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
                            statusNote = if (r.queued) "The 3D map is queued. It starts when another map finishes." else "The 3D map is building. You get a notification in Skyfolio when it is ready.",
                            noFailures = true, mapFailed = false
                        )
                    }
                    setSession(null)
                    SyncReport.step("map_started", mapOf("flight_id" to flight.id, "map_id" to r.mapId, "profile" to flight.mapProfile, "queued" to r.queued, "photos" to photoCount))
                }
                MapStart.AlreadyThere -> {
                    store.update(flight.id) { f -> f.copy(statusNote = "This job already has a map, so no new one was started.", noFailures = true, mapFailed = false) }
                    SyncReport.step("map_not_started", mapOf("flight_id" to flight.id, "reason" to "already_there"))
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not recorded as a failed map.
            throw e
        } catch (e: Exception) {
            SyncReport.failure("map_failed", e, mapOf("flight_id" to flight.id))
            store.update(flight.id) { f -> f.copy(statusNote = "The map did not start: ${e.message ?: "unknown error"}", mapFailed = true) }
        }
    }

    private data class Grouped(val record: PhotoRecord, val flightId: String?)
}
