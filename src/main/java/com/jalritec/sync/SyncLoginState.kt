package com.jalritec.sync

import androidx.compose.runtime.MutableState
import com.jalritec.sync.auth.TokenManager

/**
 * Sync login state from TokenManager to Compose state.
 */
internal suspend fun syncLoginState(tokenManager: TokenManager, isLoggedIn: MutableState<Boolean>) {
    // Re-read on every call because logging in or out changes TokenManager while this state stays
    // alive.
    isLoggedIn.value = tokenManager.isLoggedIn
}
