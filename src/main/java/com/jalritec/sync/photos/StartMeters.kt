package com.jalritec.sync.photos

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Publishes the copy and upload rates once a second, stopping once the engine is no
 * longer busy.
 */
internal suspend fun SyncEngine.runMeters() {
    while (true) {
        _state.update { it.copy(copyBytesPerSecond = copyMeter.bytesPerSecond(), uploadBytesPerSecond = uploadMeter.bytesPerSecond()) }
        // Checked after publishing, so the final rates go out before returning.
        if (!isBusy()) return
        delay(1_000)
    }
}
