/*
 * Plain record of what a drone reports on connecting; only the model is required.
 */
package com.jalritec.sync.photos

data class DroneInfo(
    val model: String,
    val firmware: String? = null,
    val controller: String? = null,
    val storage: String? = null,
)
