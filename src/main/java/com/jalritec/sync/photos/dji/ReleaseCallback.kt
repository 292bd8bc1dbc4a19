package com.jalritec.sync.photos.dji

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError

/**
 * The DJI SDK's release call fires a result we have no use for.
 */
internal class ReleaseCallback : CommonCallbacks.CompletionCallback {
    override fun onSuccess() {}
    /**
     * Failures are dropped; nothing is retried or reported.
     */
    override fun onFailure(error: IDJIError) {}
}
