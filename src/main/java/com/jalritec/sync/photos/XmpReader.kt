package com.jalritec.sync.photos

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Reads the `drone-dji:` telemetry XMP embedded at the head of captured JPEGs.
 *
 * The packet is looked for in the first [HEAD_BYTES] only, so big photos
 * aren't read whole.
 */
object XmpReader {

    /**
     * 512 KiB (524,288 bytes); a packet that starts or ends past this point yields null.
     */
    private const val HEAD_BYTES = 512 * 1024

    private const val XMP_START = "<x:xmpmeta"
    private const val XMP_END = "</x:xmpmeta>"

    /** Parses the `drone-dji:` position and gimbal fields from a decoded XMP packet. */
    fun parse(xmp: String?): PhotoDetails {
        if (xmp.isNullOrBlank()) return PhotoDetails()
        return PhotoDetails(
            latitude = number(xmp, "GpsLatitude"),
            longitude = number(xmp, "GpsLongitude") ?: number(xmp, "GpsLongtitude"),
            relativeAltitude = number(xmp, "RelativeAltitude"),
            gimbalPitch = number(xmp, "GimbalPitchDegree"),
        )
    }

    /** Pulls the `x:xmpmeta` packet out of a JPEG's leading bytes, or null if absent. */
    @Throws(IOException::class)
    fun readFromJpeg(file: File): String? {
        // Clamped to the file length so small files get a small buffer; the Int cast is exact
        // because the size never exceeds HEAD_BYTES.
        val head = ByteArray(minOf(HEAD_BYTES.toLong(), file.length()).toInt())
        FileInputStream(file).use { input ->
            var read = 0
            // A single read may return fewer bytes, so loop until the buffer is full or EOF.
            while (read < head.size) {
                val n = input.read(head, read, head.size - read)
                if (n < 0) break
                read += n
            }
        }

        // Latin-1 so every byte maps 1:1 and binary neighbours don't corrupt ASCII.
        val text = String(head, Charsets.ISO_8859_1)
        val start = text.indexOf(XMP_START)
        if (start < 0) return null
        // Searching from start skips any closing tag that appears before the opening one.
        val end = text.indexOf(XMP_END, startIndex = start)
        if (end < 0) return null
        return text.substring(start, end + XMP_END.length)
    }

    /**
     * `drone-dji:name="value"` or `<drone-dji:name>value<` → `value`;
     * null when neither form is present.
     */
    private fun value(xmp: String, tag: String): String? {
        // The attribute form takes precedence over the element form.
        val attr = Regex("drone-dji:$tag\\s*=\\s*\"([^\"]*)\"").find(xmp)
        if (attr != null) return attr.groupValues[1].trim()
        val element = Regex("<drone-dji:$tag>([^<]*)<").find(xmp)
        return element?.groupValues?.get(1)?.trim()
    }

    private fun number(xmp: String, tag: String): Double? =
        value(xmp, tag)?.toDoubleOrNull()?.takeIf { it.isFinite() }
}
