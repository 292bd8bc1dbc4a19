package com.jalritec.sync.photos

import android.os.Build
import android.os.Environment
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A card-reader we can point the app at without a drone. The "card" is any folder on
 * external storage (default: the JalriTecFakeDrone folder at the storage root).
 * Photos are read from the folder's files, so enumeration, filtering, XMP reading and
 * copying run the real code paths.
 * Behaviour is controlled by marker files in the card folder:
 *
 *     speed-kbps.txt     copy throughput, KB/s (default 4096). 0 = instant.
 *     shift-times        if present, capture times are shifted so the newest photo
 *                        matches this file's modification time.
 *     fail-copy-<NAME>   copying NAME fails with a dropped-link error.
 *     fail-details-<N>   reading NAME's details fails.
 *     fail-connect       connecting fails, as when no drone is attached.
 */
class FakeDrone(private val card: File) : DroneLink {

    override val kind = "fake"
    private var files: List<File> = emptyList()

    override suspend fun connect(): DroneInfo = withContext(Dispatchers.IO) {
        kotlinx.coroutines.delay(600)
        if (File(card, "fail-connect").exists()) throw DroneException(
            "connect", "fake_no_drone", "No drone is connected."
        )
        DroneInfo("Fake drone", "0.0.0", Build.MODEL, "folder")
    }

    override suspend fun listPhotos(): List<CardPhoto> = withContext(Dispatchers.IO) {
        kotlinx.coroutines.delay(400)
        files = card.listFiles()
            ?.filter { it.isFile && it.length() > 0 }
            ?.sortedBy { it.name }
            ?: emptyList()
        files = files.filter { DroneLinks.isPhoto(it.name) }
        // "Card" timestamps: EXIF capture time, falling back to the file's modification time.
        val base = files.map { capturedAt(it) }
        // The shift puts the newest photo exactly on the marker's time while keeping the spacing
        // between photos. The list is checked for emptiness first because max() throws on an empty
        // list.
        val shift = File(card, "shift-times").let { marker ->
            if (!marker.exists() || base.isEmpty()) 0L
            else marker.lastModified() - base.max()
        }
        // The indices follow the sorted, filtered list, so base[i] lines up with files[i].
        files.mapIndexed { i, f ->
            CardPhoto(i, f.name, f.length(), base[i] + shift)
        }
    }

    override suspend fun readDetails(photo: CardPhoto): PhotoDetails =
        withContext(Dispatchers.IO) {
            kotlinx.coroutines.delay(15)
            val file = fileOf(photo)
            // Simulate XMP that can't be read.
            if (File(card, "fail-details-${photo.name}").exists()) {
                throw DroneException(
                    "details", "fake_xmp_failed", "The photo details could not be read."
                )
            }
            XmpReader.parse(XmpReader.readFromJpeg(file))
        }

    override suspend fun copy(photo: CardPhoto, target: File, onProgress: (Long) -> Unit) =
        withContext(Dispatchers.IO) {
            val source = fileOf(photo)
            // Simulate the link dropping before the copy starts.
            val failMarker = File(card, "fail-copy-${photo.name}")
            if (failMarker.exists()) {
                throw DroneException(
                    "copy", "fake_copy_failed", "The link to the drone dropped."
                )
            }

            val speed = speedBytesPerSecond()
            // Resume after whatever part of the target already exists.
            var done = if (target.exists()) minOf(target.length(), source.length()) else 0L

            RandomAccessFile(source, "r").use { input ->
                RandomAccessFile(target, "rw").use { output ->
                    input.seek(done)
                    output.seek(done)
                    val buffer = ByteArray(256 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        onProgress(done)
                        // The pause is chosen so that each chunk takes as long as it would at the
                        // configured rate. For example, a full 256 KiB chunk at the default 4096
                        // KB/s (4,194,304 B/s) waits 262,144,000 / 4,194,304 = 62 ms.
                        if (speed > 0) kotlinx.coroutines.delay(n * 1000L / speed)
                    }
                }
            }
        }

    override fun release() {
        files = emptyList()
    }

    /**
     * The index is trusted only if the name still matches. Otherwise, for example after release(),
     * the file is looked up by name.
     */
    private fun fileOf(photo: CardPhoto): File =
        files.getOrNull(photo.index)?.takeIf { it.name == photo.name }
            ?: File(card, photo.name)

    private fun speedBytesPerSecond(): Long {
        val marker = File(card, "speed-kbps.txt")
        // A missing, unreadable or non-numeric marker falls back to the default, and zero or a
        // negative value disables throttling.
        val kbps = runCatching { marker.readText().trim().toLong() }
            .getOrDefault(DEFAULT_SPEED_KBPS)
        return kbps * 1024
    }

    private fun capturedAt(file: File): Long {
        return runCatching {
            val exif = ExifInterface(file.absolutePath)
            val raw = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                ?: exif.getAttribute(ExifInterface.TAG_DATETIME)
            // Locale.US keeps the digits ASCII. The time is read in the device's default time
            // zone, and a parse failure falls back to the modification time.
            raw?.let { SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(it)?.time }
        }.getOrNull() ?: file.lastModified()
    }

    companion object {
        private const val FOLDER = "JalriTecFakeDrone"
        private const val DEFAULT_SPEED_KBPS = 4096L

        fun cardFolder(): File? {
            val dir = File(Environment.getExternalStorageDirectory(), FOLDER)
            return dir.takeIf { it.isDirectory }
        }
    }
}
