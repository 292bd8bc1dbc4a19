package com.jalritec.sync.auth

/**
 * Session events emitted when authentication fails.
 */
sealed class SessionEvent {
    /**
     * Carries no data, so one shared instance serves every emission.
     */
    object SessionExpired : SessionEvent()
}
