package com.jalritec.sync.photos

/** Deletes each already uploaded photo from the previous job; results are ignored. */
internal suspend fun deleteUploadedPhotos(uploadedIds: List<String>, previous: FlightJob) {
    // Deletes run one at a time in list order; an empty list makes no calls.
    for (photoId in uploadedIds) SyncEngine.repo().deletePhoto(previous, photoId)
}
