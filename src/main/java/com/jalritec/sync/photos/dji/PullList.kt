package com.jalritec.sync.photos.dji

import dji.v5.manager.datacenter.media.MediaFileListState
import dji.v5.manager.interfaces.IMediaManager
import kotlinx.coroutines.delay

/** Waits for the file list to stop updating. */
suspend fun waitWhileListUpdating(manager: IMediaManager) {
    // Returns at once unless UPDATING; otherwise polls every 300 ms with no timeout.
    while (manager.mediaFileListState == MediaFileListState.UPDATING) {
        delay(300)
    }
}
