/*
 * Copies one original photo from the camera into an output stream and suspends until the pull
 * finishes, fails or stalls, returning null on success or a DroneException otherwise. The listener
 * refreshes lastDataAt on start and on each chunk. A watchdog coroutine in the caller's scope
 * checks that timestamp every two seconds. The caller-owned holders are shared by the listener,
 * the watchdog and the caller. Each resume path checks isActive, so whichever path resumes first
 * decides the result.
 */
package com.jalritec.sync.photos.dji

import com.jalritec.sync.photos.DroneException
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

private const val WATCHDOG_POLL_MS = 2000L
private const val STALL_TIMEOUT_MS = 30000L

/**
 * Watchdog + one photo pull; returns a DroneException on a stalled or failed copy, else null.
 *
 * [pending] is a holder so the watchdog coroutine can resume the active continuation
 * when no data has arrived for [STALL_TIMEOUT_MS].
 */
suspend fun CoroutineScope.pullPhoto(
    drone: DjiDrone,
    file: MediaFile,
    start: Long,
    pending: Ref.ObjectRef<CancellableContinuation<DroneException?>?>,
    lastDataAt: Ref.LongRef,
    output: FileOutputStream,
    written: Ref.LongRef,
    onProgress: (Long) -> Unit,
    finished: Ref.BooleanRef,
): DroneException? {
    val watchdog = launch {
        delay(WATCHDOG_POLL_MS)
        while (true) {
            // Until onStart fires, the idle time is measured from whatever value the caller stored
            // in lastDataAt.
            val idleMs = System.currentTimeMillis() - lastDataAt.element
            // The comparison is strict: 31000 ms idle triggers a stall and reports "31 s", while
            // exactly 30000 ms waits for another poll.
            if (idleMs > STALL_TIMEOUT_MS) {
                // The camera-side pull is stopped before resuming so it sends no more data, and a
                // throw here cannot skip the resume.
                runCatching { file.stopPullOriginalMediaFileFromCamera(null) }
                pending.element?.takeIf { it.isActive }?.resume(
                    DroneException(
                        "copy",
                        "copy_stalled",
                        "The copy stopped moving (${idleMs / 1000} s without data).",
                    ),
                )
                // The watchdog exits after the first stall, so it resumes at most once.
                break
            }
            delay(WATCHDOG_POLL_MS)
        }
    }

    return try {
        // The pending holder is set before the pull starts, so the watchdog can always reach this
        // continuation.
        suspendCancellableCoroutine { cont ->
            pending.element = cont
            file.pullOriginalMediaFileFromCamera(
                start,
                object : MediaFileDownloadListener {
                    override fun onStart() {
                        lastDataAt.element = System.currentTimeMillis()
                    }

                    override fun onRealtimeDataUpdate(
                        content: ByteArray,
                        offset: Long,
                    ) {
                        try {
                            output.write(content)
                            // The total accumulates over all chunks, so onProgress receives the
                            // running byte count rather than the size of the chunk.
                            written.element += content.size
                            lastDataAt.element = System.currentTimeMillis()
                            onProgress(written.element)
                        } catch (e: Exception) {
                            // The camera stops sending, so it cannot block the next pull.
                            runCatching { file.stopPullOriginalMediaFileFromCamera(null) }
                            // The watchdog or onFailure may already have resumed, and a second
                            // resume would throw.
                            if (cont.isActive) {
                                cont.resume(
                                    DroneException(
                                        "copy",
                                        "write_failed",
                                        "The photo could not be saved on the controller: ${e.message}",
                                        e,
                                    ),
                                )
                            }
                        }
                    }

                    // The SDK's progress values are ignored. Progress comes from the bytes
                    // actually written.
                    override fun onProgress(
                        total: Long,
                        written: Long,
                    ) = Unit

                    override fun onFinish() {
                        // This flag is set even when a stall already resumed the continuation.
                        finished.element = true
                        if (cont.isActive) cont.resume(null)
                    }

                    override fun onFailure(error: IDJIError) {
                        if (cont.isActive) {
                            cont.resume(
                                DroneException(
                                    "copy",
                                    drone.errorCode(error),
                                    DjiSdk.describe(error),
                                ),
                            )
                        }
                    }
                },
            )
            // Cancelling the caller's coroutine also stops the camera-side pull.
            cont.invokeOnCancellation { runCatching { file.stopPullOriginalMediaFileFromCamera(null) } }
        }
    } finally {
        // This runs on every exit, including cancellation, so the watchdog never outlives this
        // pull.
        watchdog.cancel()
    }
}
