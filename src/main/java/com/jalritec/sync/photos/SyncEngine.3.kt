package com.jalritec.sync.photos

import android.content.Context
import com.jalritec.sync.settings.AppSettings
import java.io.File
import java.util.concurrent.CancellationException

object SyncEngine {
    private lateinit var appContext: Context

    private lateinit var store: FlightStore
    private lateinit var settings: AppSettings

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
                    buildMapEnabled = settings.isBuildMapEnabled,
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
                                photo.copy(state = PhotoState.FAILED, errorCode = "copy", errorMessage = "This photo is no longer on the drone's card.")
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

}
