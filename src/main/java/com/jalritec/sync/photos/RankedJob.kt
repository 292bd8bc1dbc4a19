package com.jalritec.sync.photos

/** A job with its distance from the flight; null when either has no position. */
data class RankedJob(val job: JobCandidate, val distanceMeters: Double?)
