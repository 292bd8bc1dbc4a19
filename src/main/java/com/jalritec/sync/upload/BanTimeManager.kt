/*
 * Stores one end time in shared preferences. setBanTime moves it ten seconds ahead, isBanActive
 * compares it with the clock, and waitForBanPeriod suspends for whatever time is left.
 */
package com.jalritec.sync.upload

import android.content.Context
import kotlinx.coroutines.delay

/**
 * A back-off after an upload error, kept across the worker and the manual upload: until it ends,
 * uploads wait.
 */
class BanTimeManager(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("upload_ban", Context.MODE_PRIVATE)

    private fun bannedUntil(): Long = prefs.getLong(KEY_UNTIL, 0L)

    fun isBanActive(): Boolean = bannedUntil() > System.currentTimeMillis()

    fun setBanTime() {
        prefs.edit().putLong(KEY_UNTIL, System.currentTimeMillis() + BAN_MS).apply()
    }

    suspend fun waitForBanPeriod() {
        // An unset end time reads as 0, so left is negative and nothing waits.
        val left = bannedUntil() - System.currentTimeMillis()
        if (left > 0) delay(left)
    }

    private companion object {
        const val KEY_UNTIL = "banned_until"
        const val BAN_MS = 10_000L
    }
}
