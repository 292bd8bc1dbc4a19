package com.jalritec.sync.photos

/**
 * Flight session: its photos, the job it belongs to, approval and map state.
 */
data class FlightRecord(
    val id: String,
    val workspaceId: String,
    val photos: List<PhotoRecord>,
    val job: FlightJob? = null,
    /** Jobs offered for this flight. */
    val jobChoices: List<FlightJob> = emptyList(),
    /** Note about the job choice. */
    val jobNote: String? = null,
    val canCreateJob: Boolean = false,
    val suggestedJobName: String? = null,
    /** Whether the job choice has been confirmed. */
    val jobSettled: Boolean = false,
    val approved: Boolean = false,
    val skipped: Boolean = false,
    val mappingFlight: Boolean = false,
    /** Whether a map is built for this flight. */
    val buildMap: Boolean = true,
    /** Map product profile. */
    val mapProfile: String = MAP_PROFILE_3D,
    val mapId: String? = null,
    val mapNote: String? = null,
    val mapDone: Boolean = false,
    val mapFailed: Boolean = false,
    val coverSavedAt: Long? = null,
    val droneModel: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
) {
    /**
     * With no photos, both start and end fall back to createdAt.
     */
    val startedAt: Long get() = photos.minOfOrNull { it.capturedAt } ?: createdAt
    val endedAt: Long get() = photos.maxOfOrNull { it.capturedAt } ?: createdAt
    val total: Int get() = photos.size
    /**
     * UPLOADED photos count too, since an uploaded photo has already been copied.
     */
    val copied: Int get() = photos.count { it.state == PhotoState.COPIED || it.state == PhotoState.UPLOADED }
    val uploaded: Int get() = photos.count { it.state == PhotoState.UPLOADED }
    val failed: List<PhotoRecord> get() = photos.filter { it.state == PhotoState.FAILED }
    val waitingForCopy: Int get() = photos.count { it.state == PhotoState.WAITING }
    /**
     * True once no photo is WAITING, so FAILED photos do not hold it back; a flight with no photos
     * is never all copied.
     */
    val allCopied: Boolean get() = photos.isNotEmpty() && photos.none { it.state == PhotoState.WAITING }
    /**
     * A flight with no photos is never all uploaded.
     */
    val allUploaded: Boolean get() = photos.isNotEmpty() && photos.all { it.state == PhotoState.UPLOADED }
    val totalBytes: Long get() = photos.sumOf { it.sizeBytes }
    /**
     * Photos without a position are left out of the centre.
     */
    val center: LatLng? get() = Geo.center(photos.mapNotNull { it.details.position })

    companion object {
        const val MAP_PROFILE_3D = "map3d"
    }
}
