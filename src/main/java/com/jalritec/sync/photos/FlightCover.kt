package com.jalritec.sync.photos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * A small picture of a flight's location.
 *
 * One is picked *locally* from photos the phone has already imported: the shot
 * nearest the centre of the flight's footprint, preferring one taken looking
 * straight down (gimbal pitch at or below [STRAIGHT_DOWN_PITCH]). Only this one
 * scaled-down image is kept per flight.
 */
object FlightCover {

    /**
     * Gimbal pitch in degrees; a shot counts as looking down at this value or below, and a missing
     * pitch reads as 0.0, so it never counts.
     */
    private const val STRAIGHT_DOWN_PITCH = -70.0

    /** Keeps the picture a thumbnail instead of a photograph in its own right. */
    private const val LONG_SIDE_PX = 800

    /**
     * Age is judged by file modification time, and pruning runs only after a successful save.
     */
    private const val KEEP_DAYS = 90L

    /** Where a flight's picture is kept. Derived from the flight id alone. */
    fun file(context: Context, flightId: String): File =
        File(context.applicationContext.filesDir, "covers/$flightId.jpg")

    /** The photograph to represent [photos]: nearest their footprint's centre,
     *  preferring a straight-down shot when one exists. */
    fun pick(photos: List<PhotoRecord>): PhotoRecord? {
        val located = photos.filter { it.details.position != null }
        // With no located shot, the middle one by capture time stands in: 5 photos give index 2,
        // and an empty list gives null.
        if (located.isEmpty()) return photos.sortedBy { it.capturedAt }.getOrNull(photos.size / 2)

        // A located record whose latitude or longitude reads null counts as 0.0 here and in the
        // distance below.
        val centreLat = located.map { it.latitude ?: 0.0 }.average()
        val centreLon = located.map { it.longitude ?: 0.0 }.average()
        // A degree of longitude is only as long as a degree of latitude at the
        // equator; correcting for it keeps the nearest pick actually nearest.
        val lonScale = kotlin.math.cos(Math.toRadians(centreLat))

        // Squared flat distance in degrees is enough to rank shots. At latitude 60° the longitude
        // difference counts half.
        fun distanceSquared(record: PhotoRecord): Double {
            val dLat = (record.latitude ?: 0.0) - centreLat
            val dLon = ((record.longitude ?: 0.0) - centreLon) * lonScale
            return dLat * dLat + dLon * dLon
        }

        val downward = located.filter { (it.gimbalPitch ?: 0.0) <= STRAIGHT_DOWN_PITCH }
        // Without a downward shot, every located one competes. Ties go to the first in list order.
        return (downward.ifEmpty { located }).minByOrNull(::distanceSquared)
    }

    /**
     * Scales [source] to a thumbnail and stores it as the flight's picture.
     * Returns whether a picture now exists at [target]; the picture is written
     * to a temporary file first, so [target] is never left half-written.
     */
    fun save(source: File, target: File): Boolean = runCatching {
        // Reads only the dimensions. An unreadable file leaves them non-positive and the save
        // reports false.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, options)
        val longSide = maxOf(options.outWidth, options.outHeight)
        if (longSide <= 0) return@runCatching false

        // Decode by powers of two first so a large frame never sits in memory whole.
        var sample = 1
        // Stops while the decode still has at least LONG_SIDE_PX on its long side: 4000 px gives
        // sample 4, about 1000 px, which fitted then brings to 800.
        while (longSide / (sample * 2) >= LONG_SIDE_PX) sample *= 2

        val decoded = BitmapFactory.decodeFile(
            source.path,
            BitmapFactory.Options().apply { inSampleSize = sample }
        ) ?: return@runCatching false

        // Scaling first lets the rotation work on the smaller frame; each step recycles its input
        // when it returns a new bitmap.
        val bitmap = upright(fitted(decoded), source)

        target.parentFile?.mkdirs()
        // Staging beside the target keeps the rename within one folder.
        val staging = File(target.parentFile, "${target.name}.tmp")
        FileOutputStream(staging).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 82, it) }
        bitmap.recycle()
        if (!staging.renameTo(target)) {
            staging.delete()
            return@runCatching false
        }
        prune(target.parentFile)
        true
    }.getOrElse { failure ->
        Log.w(TAG, "Cover picture could not be saved from ${source.name}", failure)
        false
    }

    private fun fitted(bitmap: Bitmap): Bitmap {
        val longSide = maxOf(bitmap.width, bitmap.height)
        if (longSide <= LONG_SIDE_PX) return bitmap
        // 1000×750 gives scale 0.8, so 800×600.
        val scale = LONG_SIDE_PX.toFloat() / longSide
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(1),
            (bitmap.height * scale).toInt().coerceAtLeast(1),
            true
        )
        // The scaled result may be the same instance, and recycling it then would destroy the
        // result.
        if (scaled !== bitmap) bitmap.recycle()
        return scaled
    }

    /**
     * Rotates the frame to match its EXIF orientation tag.
     *
     * A frame with no readable orientation stays as decoded.
     */
    private fun upright(bitmap: Bitmap, source: File): Bitmap {
        val orientation = runCatching {
            ExifInterface(source.path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)

        // Only plain rotations are applied; any other orientation, mirrored ones
        // included, leaves the frame as decoded.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }

        val turned = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            Matrix().apply { postRotate(degrees) },
            true
        )
        if (turned !== bitmap) bitmap.recycle()
        return turned
    }

    /** Deletes pictures in [folder] older than [KEEP_DAYS] days. */
    private fun prune(folder: File?) {
        // KEEP_DAYS is a Long, so the product stays in Long: 90 days is 7,776,000,000 ms, beyond
        // Int range.
        val cutoff = System.currentTimeMillis() - KEEP_DAYS * 24 * 60 * 60 * 1000
        folder?.listFiles()?.forEach { if (it.lastModified() < cutoff) it.delete() }
    }
}

private const val TAG = "JalriTec_Cover"
