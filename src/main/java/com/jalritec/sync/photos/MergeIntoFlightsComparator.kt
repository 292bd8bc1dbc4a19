/*
 * Orders photo records by capture time, earliest first; compareValues sorts a null first.
 */
package com.jalritec.sync.photos

class MergeIntoFlightsComparator : Comparator<PhotoRecord> {
    override fun compare(a: PhotoRecord, b: PhotoRecord): Int = compareValues(a.capturedAt, b.capturedAt)
}
