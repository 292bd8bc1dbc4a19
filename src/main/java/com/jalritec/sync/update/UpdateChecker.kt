/*
 * Keeps the newest app release in shared preferences and reports it only when its version code is
 * above the installed one. refresh fetches the release JSON from the backend and overwrites the
 * cache. available and notifyIfAvailable read only the cache, so they show nothing new until a
 * refresh has finished. Every read compares against the installed build again, so the cache needs
 * no clearing after the app is updated.
 */
package com.jalritec.sync.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import com.jalritec.sync.network.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "JalriTec_Update"

/**
 * Offers the newest release of the app when it is newer than this build. The check runs off the
 * main thread and keeps its answer, so screens read it from the cache.
 */
object UpdateChecker {

    /** A release that can be installed. */
    data class Update(val name: String, val notes: String?, val url: String)

    /**
     * The backend's JSON shape; every field is nullable because Gson leaves missing fields null.
     */
    private data class Release(
        val name: String?,
        @com.google.gson.annotations.SerializedName("version_code") val versionCode: Long?,
        val notes: String?,
        val url: String?,
    )

    private const val CHANNEL_ID = "app_update"
    /**
     * A fixed id, so a later notice replaces an earlier one instead of stacking.
     */
    private const val NOTIFICATION_ID = 3001

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("update_check", Context.MODE_PRIVATE)

    /** The cached update, if it is newer than this build. */
    fun available(context: Context): Update? {
        val prefs = prefs(context)
        // Worked case: a cached 42 against an installed 41 gives an update. Against an installed
        // 42, or with a missing code read as 0, it gives null.
        val code = prefs.getLong("version_code", 0L)
        // A missing name or url also means no update.
        val name = prefs.getString("name", null) ?: return null
        val url = prefs.getString("url", null) ?: return null
        if (code <= installedVersionCode(context)) return null
        return Update(name, prefs.getString("notes", null), url)
    }

    /** Reads the newest release from the backend into the cache; a failure keeps the old answer. */
    suspend fun refresh(context: Context) = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(RetrofitInstance.BASE_URL + "/v1/app/release/android").build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use
                // An empty body parses to null and leaves the cache as it was.
                val release = Gson().fromJson(response.body?.string(), Release::class.java) ?: return@use
                // A null string removes its key, so a release without a name or url reads back as
                // no update. A null version code is stored as 0, which is never newer.
                prefs(context).edit()
                    .putString("name", release.name)
                    .putLong("version_code", release.versionCode ?: 0L)
                    .putString("notes", release.notes)
                    .putString("url", release.url)
                    .apply()
            }
        } catch (e: Exception) {
            // Network and parse failures land here and leave the previous answer cached.
            Log.w(TAG, "Could not check for an update", e)
        }
    }

    /** A notice on its own channel when an update is available; tapping it opens the download. */
    fun notifyIfAvailable(context: Context) {
        val update = available(context) ?: return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // The channel is created on every notice; creating a channel that already exists is
        // allowed.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "App updates", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = PendingIntent.getActivity(
            context, 0, Intent(Intent.ACTION_VIEW, Uri.parse(update.url)), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle("Update available")
            .setContentText("JalriTec Sync ${update.name} is ready to install.")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Posting can throw SecurityException when notifications are not permitted; the notice is
        // then only logged.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            Log.w(TAG, "Could not show the update notice", e)
        }
    }

    private fun installedVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
