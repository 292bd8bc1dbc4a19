/*
 * Wraps one optional job map plus a nullable waiting_for_slot flag from JSON.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class MapResponse(
    val map: JobMapDto?,
    @SerializedName("waiting_for_slot") val waitingForSlot: Boolean?,
)
