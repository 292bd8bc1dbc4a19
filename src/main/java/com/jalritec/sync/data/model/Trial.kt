package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Trial information.
 */
data class Trial(
    @SerializedName("startDate")
    val startDate: Long,
    
    @SerializedName("endDate")
    val endDate: Long,
    
    @SerializedName("isActive")
    val isActive: Boolean,
    
    @SerializedName("hasExpired")
    val hasExpired: Boolean
)
