package com.jalritec.sync.photos

import android.content.Context
import android.util.Log
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

object SyncEngine {

    private lateinit var appContext: Context
    private lateinit var store: FlightStore
    private val _state = MutableStateFlow(EngineState())
    val state: StateFlow<EngineState> = _state
    /**
     * CONFLATED means many kicks before the uploader wakes collapse into one, and trySend never
     * suspends the copy loop.
     */
    private val kick = Channel<Unit>(Channel.CONFLATED)
    private val copyMeter = SpeedMeter()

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

        _state.update { it.copy(flightId = flightId) }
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
            val current0 = store.flight(flightId) ?: return
            if (current0.skipped) return

            // Photos no longer on the card are passed over and stay WAITING.
            val camera = onCard[onPhone.key] ?: continue
            val free = appContext.filesDir.usableSpace

            // Stop before the controller runs out of room, rather than
            // copying into a full disk. Keep 300 MB free on top of the photo.
            val needed = onPhone.sizeBytes + 300L * 1024 * 1024
            if (free < needed) {
                throw DroneException(
                    step = "copy",
                    code = "controller_full",
                    userMessage = "The controller's storage is full. Free some space, then tap Check again."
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
                            userMessage = "The copy came out at $got bytes, the card says ${onPhone.sizeBytes}."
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
                    Log.w("JalriTec_SyncEngine", "Copy attempt $attempt failed for ${onPhone.name}", e)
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
                        error = null,
                        errorMessage = null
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
                    userMessage = "The link to the drone was lost. Photos already copied keep uploading. Switch the drone back on and tap Check again to copy the rest.",
                    cause = failure
                )
            }

            // The link is fine, so it was the file. Flag it for
            // the user rather than failing the whole flight.
            store.updatePhoto(flightId, onPhone.key) {
                it.copy(
                    state = PhotoState.FAILED,
                    error = "copy",
                    errorMessage = failure.message ?: "The copy failed."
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

}
