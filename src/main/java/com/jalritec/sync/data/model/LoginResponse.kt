/*
 * Parses a login reply carrying tokens, an expiry, and user and workspace identifiers, all
 * declared non-null.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key is pinned by SerializedName, so renaming a property keeps the camelCase keys
 * unchanged.
 */
data class LoginResponse(
    @SerializedName("accessToken")
    val accessToken: String,
    @SerializedName("refreshToken")
    val refreshToken: String,
    @SerializedName("expiresIn")
    val expiresIn: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("workspaceId")
    val workspaceId: String
)
