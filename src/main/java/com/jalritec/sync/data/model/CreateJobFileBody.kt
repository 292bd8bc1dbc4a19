/*
 * Request body for a file entry; Gson writes fileKey under the file_key key.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class CreateJobFileBody(
    val name: String,
    @SerializedName("file_key") val fileKey: String,
    val type: String,
    val size: Long,
    val category: String
)
