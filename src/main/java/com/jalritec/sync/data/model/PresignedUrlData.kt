/*
 * Carries a presigned URL and file id, plus optional url and object key, read from snake_case JSON
 * keys.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class PresignedUrlData(
    @SerializedName("presigned_url") val presignedUrl: String,
    @SerializedName("file_id") val fileId: String,
    val url: String?,
    @SerializedName("object_key") val objectKey: String? = null,
)
