package com.jalritec.sync.photos.dji

/**
 * [DjiState] — a Compose-friendly snapshot of the current DJI Mobile SDK activation
 * state.
 */
data class DjiState(
    val status: DjiStatus = DjiStatus.NOT_STARTED,
    val error: String? = null,
    val productConnected: Boolean = false,
    val sdkVersion: String? = null,
)
