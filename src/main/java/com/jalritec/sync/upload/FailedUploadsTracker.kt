/*
 * Keeps failed log paths as one string set in shared preferences.
 */
package com.jalritec.sync.upload

import android.content.Context
import java.io.File

/** The paths of logs whose upload failed, kept so a later sync tries them first. */
class FailedUploadsTracker(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("failed_uploads", Context.MODE_PRIVATE)

    private fun paths(): Set<String> = prefs.getStringSet(KEY_PATHS, emptySet()).orEmpty()

    fun contains(path: String): Boolean = path in paths()

    fun add(path: String) {
        // A new set is built rather than changing the one getStringSet returns. Adding a path that
        // is already there, or removing one that is absent, writes the same set.
        prefs.edit().putStringSet(KEY_PATHS, paths() + path).apply()
    }

    fun remove(path: String) {
        prefs.edit().putStringSet(KEY_PATHS, paths() - path).apply()
    }

    fun getAllAsFiles(): List<File> = paths().map(::File)

    private companion object {
        const val KEY_PATHS = "paths"
    }
}
