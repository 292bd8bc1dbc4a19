package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Subscription information.
 */
data class Subscription(
    @SerializedName("cancelAt")
    val cancelAt: Long?,
    
    @SerializedName("cancelAtPeriodEnd")
    val cancelAtPeriodEnd: Boolean?,
    
    @SerializedName("canceledAt")
    val canceledAt: Long?,
    
    @SerializedName("created")
    val created: Long?,
    
    @SerializedName("currentPeriodStart")
    val currentPeriodStart: Long?,
    
    @SerializedName("currentPeriodEnd")
    val currentPeriodEnd: Long?,
    
    @SerializedName("customerId")
    val customerId: String?,
    
    @SerializedName("customerEmail")
    val customerEmail: String?,
    
    @SerializedName("plan")
    val plan: String?,
    
    @SerializedName("planId")
    val planId: String?,
    
    @SerializedName("priceId")
    val priceId: String?,
    
    @SerializedName("productId")
    val productId: String?,
    
    @SerializedName("status")
    val status: String?,
    
    @SerializedName("subscriptionId")
    val subscriptionId: String?,
    
    @SerializedName("tier")
    val tier: String?,
    
    @SerializedName("updated")
    val updated: Long?
)
