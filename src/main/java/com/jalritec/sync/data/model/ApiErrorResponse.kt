package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/** Error body: { "message": "...", "code_name": "ERROR_CODE", "action": "...", "error": "..." } */
data class ApiErrorResponse(
    @SerializedName("message") val message: String,
    @SerializedName("code_name") val codeName: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("error") val error: String? = null
)
