package com.jalritec.sync.photos

import android.content.Context
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A step-by-step check of the link to a drone.
 *
 * Four steps, each reported in words: connect, read the card, read
 * where a photo was taken, and copy one photo, timing that copy.
 *
 * Nothing written by the check survives it. The most recently taken
 * photo on the card is the one it copies.
 */
object DroneCheck {

    /**
     * @param onUpdate called after every change to the step list.
     * The last step in the list is the one in flight and has a null
     * [CheckStep.passed].
     */
    suspend fun run(context: Context, onUpdate: (List<CheckStep>) -> Unit) = withContext(Dispatchers.IO) {
        val steps = mutableListOf<CheckStep>()
        val metrics = linkedMapOf<String, Any?>()
        var failedStep: String? = null
        var link: DroneLink? = null

        // Don't run while photos are being copied or uploaded.
        if (SyncEngine.isBusy()) {
            steps += CheckStep(
                label = "Drone check",
                passed = false,
                detail = "Photos are being copied or uploaded right now. Run the check when that has finished.",
            )
            // Each update gets a snapshot, so later changes to steps never reach earlier
            // listeners.
            onUpdate(steps.toList())
            return@withContext
        }

        fun begin(title: String) {
            steps += CheckStep(title, passed = null, detail = "Working on it")
            onUpdate(steps.toList())
        }

        fun end(passed: Boolean, message: String) {
            steps[steps.lastIndex] = steps.last().copy(passed = passed, detail = message)
            onUpdate(steps.toList())
        }

        try {
            // Step 1: the link itself.
            begin("Connect to the drone")
            val connectStart = System.currentTimeMillis()
            val opened = DroneLinks.open(context)
            // The link is stored before connect() so finally releases it even when connect()
            // throws.
            link = opened
            val drone = opened.connect()
            SyncReport.droneConnected(drone, opened.kind)
            metrics["connect_ms"] = System.currentTimeMillis() - connectStart
            end(
                passed = true,
                message = listOfNotNull(
                    drone.model,
                    drone.firmware?.let { "firmware $it" },
                ).joinToString(", "),
            )

            // Step 2: reading the card.
            begin("Read the drone's card")
            val listStart = System.currentTimeMillis()
            val photos = opened.listPhotos().filter { DroneLinks.isPhoto(it.name) }
            metrics["list_ms"] = System.currentTimeMillis() - listStart
            metrics["photos"] = photos.size
            if (photos.isEmpty()) {
                end(false, "The card was read, but it holds no photos. Take one photo and run the check again.")
                failedStep = "list_empty"
                return@withContext
            }
            end(true, "${photos.size} photos in ${seconds(System.currentTimeMillis() - listStart)}")

            // photos is non-empty here, so maxBy cannot throw.
            val sample = photos.maxBy { it.capturedAt }

            // Step 3: position. A missing position fails this step,
            // but the check goes on to the copy.
            begin("Read where a photo was taken")
            val details = opened.readDetails(sample)
            val position = details.position
            metrics["has_position"] = position != null
            metrics["has_height"] = details.relativeAltitude != null
            metrics["has_pitch"] = details.gimbalPitch != null
            if (position == null) {
                end(false, "${sample.name} carries no position. Photos can still be copied, but the job must be chosen by hand.")
            } else {
                val height = details.relativeAltitude?.let { String.format(Locale.US, "%.0f", it) } ?: "?"
                end(
                    true,
                    "${sample.name} at ${"%.5f".format(Locale.US, position.latitude)}, " +
                        "${"%.5f".format(Locale.US, position.longitude)}, $height m up",
                )
            }

            // Step 4: one real copy, timed, size-checked.
            begin("Copy one photo off the drone")
            val sampleFile = File(context.cacheDir, "drone-check-${sample.name}")
            // Clears a file left by an earlier run so length() measures only this copy.
            sampleFile.delete()
            val copyStart = System.currentTimeMillis()
            // A copy that fails midway leaves no partial file either.
            try { opened.copy(sample, sampleFile) { } } catch (e: Throwable) { sampleFile.delete(); throw e }
            // The floor of 1 ms keeps the rate divisions below from dividing by zero on a very
            // fast copy.
            val copyMs = (System.currentTimeMillis() - copyStart).coerceAtLeast(1)
            val copied = sampleFile.length()
            // Deleted before the result is judged, so a failed size check leaves no file either.
            sampleFile.delete()
            metrics["copy_ms"] = copyMs
            metrics["copy_bytes"] = copied
            // For example, 5,242,880 bytes in 2,000 ms gives 2,621,440 bytes per second.
            metrics["copy_bytes_per_second"] = copied * 1000L / copyMs
            // A size of zero or less is not compared, so such a photo passes on any copied length.
            if (sample.sizeBytes > 0 && copied != sample.sizeBytes) {
                end(false, "The copy came out at $copied bytes, the card says ${sample.sizeBytes}.")
                failedStep = "copy_size"
                return@withContext
            }
            end(
                true,
                String.format(
                    Locale.US,
                    "%.1f MB in %s, %.1f MB/s",
                    copied / 1_048_576.0,
                    seconds(copyMs),
                    copied * 1000.0 / copyMs / 1_048_576.0,
                ),
            )
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate rather than be logged as a failed check, so it
            // is rethrown before the general catch.
            throw e
        } catch (e: Exception) {
            failedStep = (e as? DroneException)?.step ?: "unknown"
            metrics["error_code"] = (e as? DroneException)?.code ?: e.javaClass.simpleName
            metrics["error_message"] = e.message
            // Only a step still in flight is closed as failed. A step that already finished keeps
            // its result.
            if (steps.isNotEmpty() && steps.last().passed == null) {
                end(false, e.message ?: "Something went wrong.")
            }
        } finally {
            // A failing release must not stop the report below or replace the exception being
            // handled.
            runCatching { link?.release() }
            // A failed position step leaves failedStep null, yet "passed" is still false because
            // that step is false.
            metrics["passed"] = failedStep == null && steps.all { it.passed == true }
            metrics["failed_at"] = failedStep
            SyncReport.step("drone_check", metrics)
        }
    }

    /**
     * For example, 1,500 ms gives "1.5 s".
     */
    private fun seconds(ms: Long): String =
        String.format(Locale.US, "%.1f s", ms / 1000.0)
}
