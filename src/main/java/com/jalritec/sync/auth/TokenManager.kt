package com.jalritec.sync.auth

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.jalritec.sync.AppTracking
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.posthog.PostHog

/**
 * Keeps tokens and login identity in the encrypted "auth_prefs" file. Write failures are logged
 * and swallowed, so callers never learn whether a save worked.
 */
class TokenManager(context: Context) {
    companion object {
        private const val TAG = "JalriTec_Token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_WORKSPACE_ID = "workspace_id"
        // Whether the current workspace was explicitly chosen by the user.
        private const val KEY_WORKSPACE_CHOSEN = "workspace_chosen"
        // Number of workspaces available when the current one was chosen.
        private const val KEY_WORKSPACE_COUNT = "workspace_count"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
    }

    /**
     * The key and the file are opened during construction. A failure here throws out of the
     * constructor instead of being logged like the writes below.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val sharedPreferences = EncryptedSharedPreferences.create(
        context,
        "auth_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    // Saves tokens after login
    fun saveTokens(accessToken: String, refreshToken: String, userId: String, username: String, workspaceId: String) {
        try {
            // One edit batch, so tokens and identity are applied together. edit {} applies
            // asynchronously, but reads in this process see the new values at once.
            sharedPreferences.edit {
                putString(KEY_ACCESS_TOKEN, accessToken)
                putString(KEY_REFRESH_TOKEN, refreshToken)
                putString(KEY_USER_ID, userId)
                putString(KEY_USERNAME, username)
                putString(KEY_WORKSPACE_ID, workspaceId)
                // A new login starts with no explicit workspace choice and no known workspace count.
                putBoolean(KEY_WORKSPACE_CHOSEN, false)
                // Without a stored count, workspaceCount() reports 1 until chooseWorkspace runs.
                remove(KEY_WORKSPACE_COUNT)
            }
            // Tracking runs only after the edit. A throw here is logged as a save failure even
            // though the preferences may already be written.
            AppTracking.identify(userId, username, workspaceId)
            FirebaseCrashlytics.getInstance().setUserId(userId)
            FirebaseCrashlytics.getInstance().setCustomKey("workspace_id", workspaceId)
            FirebaseCrashlytics.getInstance().setCustomKey("username", username)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save tokens", e)
        }
    }

    // Getter for the access token
    fun getAccessToken(): String? {
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, null)
    }

    // Getter for the refresh token
    fun getRefreshToken(): String? {
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, null)
    }

    // Updates only the access token after a successful refresh
    fun updateAccessToken(accessToken: String) {
        try {
            sharedPreferences.edit {
                // The refresh token, user and workspace keys are left as they were.
                putString(KEY_ACCESS_TOKEN, accessToken)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update access token", e)
        }
    }

    // True when there is a refresh_token available
    fun hasRefreshToken(): Boolean {
        // Checks only the refresh token. The access token may still be missing.
        return getRefreshToken() != null
    }

    // Getter for the user ID
    fun getUserId(): String? {
        return sharedPreferences.getString(KEY_USER_ID, null)
    }

    // Getter for the username
    fun getUsername(): String? {
        return sharedPreferences.getString(KEY_USERNAME, null)
    }

    // Getter for the currently selected workspace ID
    fun getWorkspaceId(): String? {
        return sharedPreferences.getString(KEY_WORKSPACE_ID, null)
    }

    // True when the current workspace was explicitly chosen by the user
    val isWorkspaceChosen: Boolean
        get() = sharedPreferences.getBoolean(KEY_WORKSPACE_CHOSEN, false)

    // The number of workspaces stored with the last choice; 1 when none is stored
    fun workspaceCount(): Int {
        return sharedPreferences.getInt(KEY_WORKSPACE_COUNT, 1)
    }

    // Switch the current workspace. Updates the analytics and crash report identity
    // so the correct workspace_id will be tied to the subsequent events and crash reports.
    fun chooseWorkspace(workspaceId: String, workspaceCount: Int) {
        try {
            sharedPreferences.edit {
                putString(KEY_WORKSPACE_ID, workspaceId)
                // Marks the workspace as explicitly chosen and stores the current workspace count.
                putBoolean(KEY_WORKSPACE_CHOSEN, true)
                putInt(KEY_WORKSPACE_COUNT, workspaceCount)
            }
            // Only the workspace is re-registered. The user identity set at login stays as it is.
            PostHog.register("workspace_id", workspaceId)
            FirebaseCrashlytics.getInstance().setCustomKey("workspace_id", workspaceId)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save the workspace", e)
        }
    }

    // True if there are both tokens set
    val isLoggedIn: Boolean
        // Both tokens must be present. An access token alone does not count as logged in.
        get() = getAccessToken() != null && getRefreshToken() != null

    // Removes all saved tokens and login info
    fun clearTokens() {
        // Erases all saved preferences, resets analytics and re-registers the device
        try {
            // Clears every key in the file, including the workspace choice and count. Device
            // registration follows the analytics reset, so it runs without the old identity.
            sharedPreferences.edit().clear().apply()
            PostHog.reset()
            AppTracking.registerDevice()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear tokens", e)
        }
    }
}
