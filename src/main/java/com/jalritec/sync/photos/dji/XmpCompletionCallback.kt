/*
 * Turns the camera's XMP pull callback into a suspended result: success resumes the waiting
 * coroutine with the text, and failure resumes it with a DroneException carrying the drone's error
 * code and readable DJI text.
 */
package com.jalritec.sync.photos.dji

import com.jalritec.sync.photos.DroneException

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the [continuation] with the XMP text, or fails it with a readable [DroneException].
 */
internal class XmpCompletionCallback(
    private val continuation: CancellableContinuation<String>,
    private val drone: DjiDrone,
) : CommonCallbacks.CompletionCallbackWithParam<String> {

    override fun onSuccess(data: String) {
        // The isActive check drops a result that arrives after cancellation or a second callback,
        // so the continuation is never resumed twice.
        if (continuation.isActive) continuation.resume(data)
    }

    override fun onFailure(error: IDJIError) {
        // Same guard as onSuccess, so a late failure after cancellation is dropped rather than
        // thrown.
        if (continuation.isActive) {
            continuation.resumeWithException(
                DroneException(
                    "details",
                    drone.errorCode(error),
                    DjiSdk.describe(error),
                ),
            )
        }
    }
}
