package com.jalritec.sync.photos

/**
 * A drone operation failed at [step]; [code] identifies the failure.
 */
class DroneException(
    val step: String,
    val code: String,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
