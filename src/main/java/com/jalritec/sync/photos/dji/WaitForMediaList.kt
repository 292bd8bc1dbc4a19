package com.jalritec.sync.photos.dji

import dji.v5.manager.datacenter.media.MediaFileListState
import dji.v5.manager.interfaces.IMediaManager
import kotlinx.coroutines.delay

/**
 * Waits until the media list is no longer updating.
 */
internal suspend fun waitForMediaList(manager: IMediaManager) {
    // Polls every 300 ms with no timeout; never returns while the list stays UPDATING.
    while (manager.mediaFileListState == MediaFileListState.UPDATING) delay(300)
}
