package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Token refresh response.
 */
data class TokenRefreshResponse(
    @SerializedName("accessToken")
    val accessToken: String,
    
    @SerializedName("expiresIn")
    val expiresIn: Int
)
