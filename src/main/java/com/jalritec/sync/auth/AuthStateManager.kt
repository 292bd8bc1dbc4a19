package com.jalritec.sync.auth

import android.util.Log
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Centralized authentication state manager for session expiration.
 * Publishes session events to interested observers.
 */
object AuthStateManager {
    /**
     * Without replay, an observer that subscribes later never sees an earlier expiry. The one
     * extra slot lets tryEmit succeed while a subscriber is still handling the previous event.
     */
    private val _sessionEvents = MutableSharedFlow<SessionEvent>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val sessionEvents: SharedFlow<SessionEvent> = _sessionEvents.asSharedFlow()

    /**
     * Emit session expired event.
     */
    suspend fun emitSessionExpired() {
        _sessionEvents.emit(SessionEvent.SessionExpired)
    }

    /**
     * Try to emit session expired event (non-blocking).
     */
    fun tryEmitSessionExpired(): Boolean {
        // False only when a subscriber has not yet taken the buffered event. With no subscribers
        // the event is dropped and this returns true.
        val emitted = _sessionEvents.tryEmit(SessionEvent.SessionExpired)
        if (!emitted) {
            Log.w(TAG, "Failed to emit SESSION_EXPIRED event - buffer full")
        }
        return emitted
    }

    private const val TAG = "JalriTec_AuthState"
}
