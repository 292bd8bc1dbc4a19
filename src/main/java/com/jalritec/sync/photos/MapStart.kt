package com.jalritec.sync.photos

/**
 * Outcome of starting a map.
 */
sealed class MapStart {
    /** A map is already there; nothing new was started. */
    object AlreadyThere : MapStart()

    /** A new map was started; [queued] tells whether it is waiting on the queue. */
    data class Started(val mapId: String?, val queued: Boolean) : MapStart()
}
