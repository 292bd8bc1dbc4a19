package com.jalritec.sync.photos

/** Where one photo of a flight stands, from the card to the job. */
enum class PhotoState { WAITING, COPIED, UPLOADED, FAILED }

/**
 * One photo of a flight as stored (Gson): what the card said, what its details held, and how far
 * it got.
 */
data class PhotoRecord(
    val key: String,
    val index: Int,
    val name: String,
    val sizeBytes: Long,
    val capturedAt: Long,
    val latitude: Double?,
    val longitude: Double?,
    val relativeAltitude: Double?,
    val gimbalPitch: Double?,
    val detailsError: String?,
    val state: PhotoState = PhotoState.WAITING,
    val localPath: String? = null,
    /** The step that failed ("copy" or "upload"). */
    val failedStep: String? = null,
    val lastError: String? = null,
    /** The server's id for the uploaded file. */
    val fileId: String? = null,
) {
    /** Derived from the stored fields, so it has no backing field of its own. */
    val details: PhotoDetails
        get() = PhotoDetails(latitude, longitude, relativeAltitude, gimbalPitch)
}
