/*
 * Immutable snapshot of engine progress: phase, drone and upload activity, read counts, the last
 * error, transfer speeds and the IDs in creatingJobFor. Its defaults describe an idle engine.
 */
package com.jalritec.sync.photos

data class EngineState(
    val phase: EnginePhase = EnginePhase.IDLE,
    val droneRunning: Boolean = false,
    val uploadsRunning: Boolean = false,
    val droneModel: String? = null,
    val readDone: Int = 0,
    val readTotal: Int = 0,
    val errorStep: String? = null,
    val errorMessage: String? = null,
    val copyingFlightId: String? = null,
    val copyBytesPerSecond: Long = 0,
    val uploadBytesPerSecond: Long = 0,
    val waitingForNetwork: Boolean = false,
    val newPhotos: Int = 0,
    val checkedAt: Long = 0,
    val creatingJobFor: Set<String> = emptySet(),
)
