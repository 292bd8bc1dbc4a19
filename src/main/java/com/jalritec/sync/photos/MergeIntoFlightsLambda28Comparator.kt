/*
 * Same ordering as MergeIntoFlightsComparator: earliest capture time first, null first.
 */
package com.jalritec.sync.photos

class MergeIntoFlightsLambda28Comparator : Comparator<PhotoRecord> {
    override fun compare(a: PhotoRecord, b: PhotoRecord): Int = compareValues(a.capturedAt, b.capturedAt)
}
