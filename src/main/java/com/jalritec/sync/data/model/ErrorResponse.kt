/*
 * Parses an error body; "error" may be absent, but "message" is declared non-null.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: String?,
    @SerializedName("message")
    val message: String
)
