/*
 * Sorts photos by earliest capture time first.
 */
package com.jalritec.sync.photos

import kotlin.comparisons.compareValues

/** Oldest-first by capture time. */
internal class PhotoCapturedAtComparator : Comparator<PhotoRecord> {
    /**
     * compareValues ranks null capture times before any others.
     */
    override fun compare(a: PhotoRecord, b: PhotoRecord): Int =
        compareValues(a.capturedAt, b.capturedAt)
}
