package com.jalritec.sync.photos

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore

private const val TAG = "JalriTec_SyncEngine"

/**
 * Uploads one photo, then gives its seat back and signals a change of state.
 */
internal suspend fun SyncEngine.uploadPhoto(
    flight: FlightRecord,
    photo: PhotoRecord,
    token: String,
    gate: Semaphore,
) {
    try {
        uploadOne(flight.id, photo.key)
    } catch (cancelled: CancellationException) {
        // Rethrown so cancellation still stops the caller; other failures are only logged.
        throw cancelled
    } catch (e: Exception) {
        Log.e(TAG, "Upload crashed for ${photo.name}", e)
    } finally {
        // Runs on success, failure and cancellation, so the seat is always released.
        inFlight.remove(token)
        gate.release()
        kick.trySend(Unit) // a slot just opened - tell the loop to look again
    }
}
