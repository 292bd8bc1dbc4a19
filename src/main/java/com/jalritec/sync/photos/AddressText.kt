package com.jalritec.sync.photos

/**
 * Pure string helpers for shaping and matching reverse-geocoded addresses,
 * so they can be compared and shown tightly instead of the full comma-separated chain.
 * No Android dependencies.
 */
object AddressText {

    /**
     * The street line of a reverse-geocoded address: everything before the first
     * comma, trimmed. Returns null for blanks.
     * Unlike [shortAddress] it does not append the locality, for a compact display.
     */
    fun streetLine(address: String?): String? =
        address?.split(',')?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }

    /**
     * Shorten a reverse-geocoded address for compact display. The geocode is a
     * comma-separated chain; keep its first two non-empty components joined by ", ".
     * Returns null for blanks.
     */
    fun shortAddress(address: String?): String? {
        if (address == null) return null
        // Example: "12 Main St, , Springfield, IL" gives ["12 Main St", "Springfield", "IL"].
        val parts = address.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // An input of only commas and spaces gives no parts.
        if (parts.isEmpty()) return null
        // Continuing the example: "12 Main St, Springfield".
        return parts.take(2).joinToString(", ")
    }

    /**
     * Lowercase alphanumeric tokens, splitting on anything else. Lets [sameStreetAddress]
     * match addresses despite differences in order, casing and punctuation.
     */
    fun tokens(text: String?): List<String> =
        (text ?: "")
            .lowercase()
            .map { if (it.isLetterOrDigit()) it else ' ' }
            .joinToString("")
            .split(' ')
            .filter { it.isNotEmpty() }

    /**
     * True if [text] refers to the same street address as [streetLine]: it must carry
     * every token of the street line, which itself needs at least two tokens with one
     * containing a digit, so a bare city/state never matches a specific address.
     * Tolerant of order, casing and the comma-separated structure noise.
     */
    fun sameStreetAddress(streetLine: String?, text: String?): Boolean {
        // Example: "12 Main St." gives ["12", "main", "st"], which qualifies.
        val wanted = tokens(streetLine)
        // require a house number + at least one street word, so city-only never matches
        if (wanted.size < 2 || wanted.none { it.any(Char::isDigit) }) return false
        // A token repeated in the street line only needs to appear once in text.
        val have = tokens(text).toSet()
        // Extra tokens in text, such as city or postcode, are ignored.
        return wanted.all { it in have }
    }
}
