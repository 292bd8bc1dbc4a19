/*
 * Tags analytics events with the user and the device. identify ties later events to the user id
 * with name and workspace, and each registered property rides along on every event sent after it.
 */
package com.jalritec.sync

import android.os.Build
import com.posthog.PostHog

/**
 * Who the analytics events belong to. Calls go to PostHog, which does nothing until it is set up.
 */
object AppTracking {

    fun identify(userId: String, username: String, workspaceId: String) {
        PostHog.identify(userId, mapOf("username" to username, "workspace_id" to workspaceId))
        // The workspace is also registered as an event property, so each later event carries it
        // directly and does not rely only on the person's profile.
        PostHog.register("workspace_id", workspaceId)
    }

    /** Registers the device's properties, which stay on every event, signed in or not. */
    fun registerDevice() {
        PostHog.register("device_model", "${Build.MANUFACTURER} ${Build.MODEL}")
        PostHog.register("android_version", Build.VERSION.SDK_INT)
    }
}
