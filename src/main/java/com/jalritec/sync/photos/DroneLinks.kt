/*
 * Picks the DroneLink to open: FakeDrone when cardFolder gives a folder, else realFactory, else a
 * DroneException carrying unavailableReason or a default message.
 */
package com.jalritec.sync.photos

import android.content.Context
import java.util.Locale

object DroneLinks {
    /**
     * Volatile, so a factory set on another thread is seen by open.
     */
    @Volatile
    var realFactory: ((Context) -> DroneLink)? = null

    @Volatile
    var unavailableReason: String? = null

    fun open(context: Context): DroneLink {
        // A fake drone's card folder, when there is one, is read instead of a drone.
        FakeDrone.cardFolder()?.let { return FakeDrone(it) }

        val factory = realFactory
        if (factory != null) return factory(context.applicationContext)

        throw DroneException(
            "connect",
            "sdk_not_started",
            unavailableReason ?: "The DJI part of the app did not start on this controller.",
        )
    }

    /**
     * Case-insensitive: "IMG.JPG" and "a.jpeg" pass, "a.png" fails.
     */
    fun isPhoto(name: String): Boolean {
        val lower = name.lowercase(Locale.ROOT)
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg")
    }
}
