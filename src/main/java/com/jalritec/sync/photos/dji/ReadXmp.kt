package com.jalritec.sync.photos.dji

import dji.v5.manager.datacenter.media.MediaFile

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Pulls a file's XMP text from the camera, without downloading the heavy image data.
 */
internal suspend fun MediaFile.readXmpFromCamera(drone: DjiDrone): String =
    suspendCancellableCoroutine { continuation ->
        pullXMPFileDataFromCamera(XmpCompletionCallback(continuation, drone))
    }
