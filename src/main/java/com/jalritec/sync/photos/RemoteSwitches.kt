/*
 * Builds photo-sync settings by starting from the constructor defaults and overlaying values read
 * from a PostHog feature-flag payload. The payload may arrive as JSON text or as an object that
 * Gson turns into a tree. Each key is used only if it holds a readable primitive; otherwise that
 * field keeps its default. Any failure while reading logs a warning and returns the defaults.
 */
package com.jalritec.sync.photos

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.posthog.PostHog
import com.posthog.PostHogInterface

/**
 * Photo-sync tuning read from the payload of the PostHog feature flag
 * ("photo-sync-config"). The payload is JSON, e.g.
 *   {"upload_parallel":2,"copy_retries":3,"upload_retries":3,"storage":"auto","enable_media_manager":true}
 * Where a value is missing or the fetch fails, the defaults apply.
 */
data class RemoteSwitches(
    val uploadParallel: Int = 3,
    val copyRetries: Int = 3,
    val uploadRetries: Int = 3,
    val storage: String = "auto",
    val enableMediaManager: Boolean = true,
    /** Time limit (seconds) for fetching the media list. */
    val listTimeoutSeconds: Int = 60,
    /** Flight-end notice on/off. */
    val flightEndNotice: Boolean = true,
    /** Minimum quiet time (seconds) before a flight counts as ended. */
    val flightEndQuietSeconds: Int = 45,
) {
    companion object {
        private const val FLAG = "photo-sync-config"

        fun load(): RemoteSwitches {
            // s is reassigned only after the complete object is built, so a throw partway through
            // parsing leaves every field at its default.
            var s = RemoteSwitches()
            try {
                @Suppress("DEPRECATION")
                val payload = PostHog.getFeatureFlagPayload(FLAG) ?: return s
                // A String payload is parsed as JSON text, while other types go through Gson's
                // tree; asJsonObject throws for a non-object, which lands in the catch below.
                val json = if (payload is String) Gson().fromJson(payload, JsonObject::class.java)
                           else Gson().toJsonTree(payload).asJsonObject
                s = RemoteSwitches(
                    uploadParallel = json.int("upload_parallel") ?: s.uploadParallel,
                    copyRetries = json.int("copy_retries") ?: s.copyRetries,
                    uploadRetries = json.int("upload_retries") ?: s.uploadRetries,
                    storage = json.get("storage")?.takeIf { it.isJsonPrimitive }?.asString ?: s.storage,
                    enableMediaManager = json.get("enable_media_manager")
                        ?.takeIf { it.isJsonPrimitive }
                        ?.let { runCatching { it.asBoolean }.getOrNull() } ?: s.enableMediaManager,
                    listTimeoutSeconds = json.int("list_timeout_seconds") ?: s.listTimeoutSeconds,
                    flightEndNotice = json.get("flight_end_notice")
                        ?.takeIf { it.isJsonPrimitive }
                        ?.let { runCatching { it.asBoolean }.getOrNull() } ?: s.flightEndNotice,
                    flightEndQuietSeconds = json.int("flight_end_quiet_seconds") ?: s.flightEndQuietSeconds,
                )
            } catch (e: Exception) {
                // The exception is swallowed so callers always get a usable object.
                Log.w("JalriTec_PhotoSync", "Could not read remote switches", e)
            }
            return s
        }

        /**
         * Gives null for an absent key, a JSON null, an array or object, or a primitive asInt
         * cannot convert, such as "abc".
         */
        private fun JsonObject.int(name: String): Int? =
            get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
    }
}
