/*
 * Starts the upload step by running the engine's upload pump.
 */
package com.jalritec.sync.photos

internal suspend fun SyncEngine.ensureUploadsBody() {
    uploadPump()
}
