package com.jalritec.sync.photos

/**
 * Waits until something is sent on the kick channel.
 */
internal suspend fun SyncEngine.awaitKick() {
    // Suspends until a kick arrives; uploadPhoto sends one whenever a seat frees.
    kick.receive()
}
