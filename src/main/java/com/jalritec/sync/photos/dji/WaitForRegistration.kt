package com.jalritec.sync.photos.dji

import kotlinx.coroutines.delay

/**
 * Waits for DJI to finish starting itself.
 */
internal suspend fun waitWhileStarting(): Boolean {
    while (DjiSdk.state.value.status == DjiStatus.STARTING) delay(300)
    // Always true, so callers must check the status the wait ended on.
    return true
}
