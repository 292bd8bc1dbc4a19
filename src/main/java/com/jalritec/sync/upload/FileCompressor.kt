/*
 * Gzips a file into the app cache.
 */
package com.jalritec.sync.upload

import android.content.Context
import java.io.File
import java.util.zip.GZIPOutputStream

object FileCompressor {

    /** A gzip copy of [file] in the cache; the caller deletes it. */
    fun compressFile(file: File, context: Context): File {
        // The copy is named after the source, so compressing two files of the same name overwrites
        // the earlier copy.
        val target = File(context.cacheDir, "${file.name}.gz")
        file.inputStream().use { input ->
            GZIPOutputStream(target.outputStream()).use { output -> input.copyTo(output) }
        }
        return target
    }
}
