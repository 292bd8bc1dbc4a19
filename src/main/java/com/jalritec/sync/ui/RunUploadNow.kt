/*
 * Runs one manual sync of a workspace on the IO dispatcher, then reports back to the screen
 * through two Compose states: the uploading flag goes false and the refresh counter goes up by
 * one.
 */
package com.jalritec.sync.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.jalritec.sync.upload.ManualSyncHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runUploadNow(
    context: Context,
    workspaceId: String,
    uploading: MutableState<Boolean>,
    refresh: MutableState<Int>,
) {
    withContext(Dispatchers.IO) {
        // Runs the manual sync off the main thread.
        ManualSyncHelper(context).performManualSync(workspaceId = workspaceId)
    }

    // Runs back on the caller's context once the sync returns. If the sync throws, both updates
    // are skipped.
    uploading.value = false
    // Bump the refresh counter so the screen reloads.
    refresh.value++
}
