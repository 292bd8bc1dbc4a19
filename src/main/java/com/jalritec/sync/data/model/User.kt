package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * User data model.
 */
data class User(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("email")
    val email: String,
    
    @SerializedName("first_name")
    val firstName: String?,
    
    @SerializedName("last_name")
    val lastName: String?,
    
    @SerializedName("profile_picture")
    val profilePicture: String?,
    
    @SerializedName("role")
    val role: String?,
    
    @SerializedName("permission_role")
    val permissionRole: String? = null,
    
    @SerializedName("title")
    val title: String?,
    
    @SerializedName("phone_number")
    val phoneNumber: String?,
    
    @SerializedName("location")
    val location: String?,
    
    @SerializedName("workspace_id")
    val workspaceId: String,
    
    @SerializedName("created")
    val created: Long,
    
    @SerializedName("updated")
    val updated: Long
)
