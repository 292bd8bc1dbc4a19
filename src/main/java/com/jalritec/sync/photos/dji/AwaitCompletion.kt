package com.jalritec.sync.photos.dji

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits a DJI SDK completion callback, returning the described error on failure
 * or "\u0000ok" on success.
 */
suspend fun awaitCompletion(call: (CommonCallbacks.CompletionCallback) -> Unit): String =
    suspendCancellableCoroutine { cont ->
        call(object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                // The isActive checks keep a late, repeated or post-cancellation callback from
                // resuming the continuation twice, which would throw.
                if (cont.isActive) cont.resume("\u0000ok")
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(DjiSdk.describe(error))
            }
        })
    }
