/*
 * Suspending contract for a photo source: connect, list card photos, read details or copy each
 * one, then release.
 */
package com.jalritec.sync.photos

import java.io.File

interface DroneLink {
    val kind: String

    suspend fun connect(): DroneInfo
    suspend fun listPhotos(): List<CardPhoto>
    suspend fun readDetails(photo: CardPhoto): PhotoDetails
    suspend fun copy(photo: CardPhoto, target: File, onProgress: (Long) -> Unit)
    fun release()
}
