package com.jalritec.sync.photos

import kotlin.comparisons.compareValues

/** Puts the photo whose key is the cover key first; the rest keep their order. */
internal class CoverFirstPhotoComparator(private val coverKey: String) : Comparator<PhotoRecord> {
    /**
     * False sorts before true, so the cover photo comes first; all other pairs compare equal.
     */
    override fun compare(a: PhotoRecord, b: PhotoRecord): Int =
        compareValues(a.key != coverKey, b.key != coverKey)
}
