package com.jalritec.sync.photos

import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow

object SyncEngine {

    private const val TAG = "JalriTec_SyncEngine"

    val state: StateFlow<EngineState> = _state

    lateinit var store: FlightStore

    // Remote photo keys already present per job id, fetched once per job.
    private val existingPhotos = HashMap<String, Set<String>>()

    internal val uploadMeter = SpeedMeter()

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
                it.copy(state = PhotoState.UPLOADED, errorStep = null, errorMessage = null)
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
                remoteKey = repo.uploadPhoto(job, flight.workspaceId, file, photo.name)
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
                it.copy(state = PhotoState.UPLOADED, remoteKey = remoteKey, errorStep = null, errorMessage = null)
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
                    errorStep = "upload",
                    errorMessage = failure.message ?: "The upload failed.",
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

}
