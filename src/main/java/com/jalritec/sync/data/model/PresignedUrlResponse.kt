/*
 * Pairs a message string with the presigned URL data read from JSON.
 */
package com.jalritec.sync.data.model

data class PresignedUrlResponse(
    val message: String,
    val data: PresignedUrlData,
)
