package com.jalritec.sync.photos

import android.os.Build
import android.util.Log
import com.posthog.PostHog
import java.io.IOException

private const val TAG = "JalriTec_PhotoSync"

/**
 * Reports sync steps and failures to the log and to PostHog.
 */
object SyncReport {

    /**
     * The last connected drone, added to every report.
     */
    @Volatile private var drone: DroneInfo? = null

    @Volatile private var droneKind: String? = null

    /**
     * Replaces the previous drone; every later report carries these details.
     */
    fun droneConnected(info: DroneInfo, kind: String) {
        drone = info
        droneKind = kind
    }

    /**
     * Reports the step with the app, controller and drone details and the non-null
     * properties.
     */
    fun step(name: String, properties: Map<String, Any?> = emptyMap()) {
        val all = mutableMapOf<String, Any>(
            "step" to name,
            "app_version" to "2.0.0",
            "controller_model" to Build.MODEL,
            "controller_android" to Build.VERSION.SDK_INT,
        )
        drone?.let {
            all["drone_model"] = it.model
            it.firmware?.let { firmware -> all["drone_firmware"] = firmware }
            it.storage?.let { storage -> all["drone_storage"] = storage }
        }
        droneKind?.let { all["drone_link"] = it }
        // Caller properties can overwrite the base keys; null values are dropped because the map
        // holds non-null values only.
        properties.forEach { (key, value) -> if (value != null) all[key] = value }

        Log.i(TAG, "$name $all")
        // Capture failures are logged instead of thrown, so reporting does not break the sync.
        try {
            PostHog.capture("photo_sync_$name", properties = all)
        } catch (e: Exception) {
            Log.w(TAG, "Could not send $name", e)
        }
    }

    /**
     * Reports a failed step with its error step, code and message.
     */
    fun failure(name: String, error: Throwable, properties: Map<String, Any?> = emptyMap()) {
        val drone = error as? DroneException
        // Only errors that are not from the drone, the API or the network are captured
        // as exceptions.
        if (drone == null && error !is ApiException && error !is IOException) {
            try {
                PostHog.captureException(error, mapOf("step" to name))
            } catch (e: Exception) {
                Log.w(TAG, "Could not send the error for $name", e)
            }
        }
        // Non-drone errors report the class's simple name as the code and a null error_step, which
        // step drops.
        step(
            name,
            properties + mapOf(
                "error_step" to drone?.step,
                "error_code" to (drone?.code ?: error::class.java.simpleName),
                "error_message" to (error.message ?: "unknown"),
            ),
        )
    }
}
