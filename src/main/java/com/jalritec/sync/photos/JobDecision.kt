package com.jalritec.sync.photos

/**
 * How a flight was matched to jobs.
 */
sealed class JobDecision {
    /** Exactly one matching job. */
    data class One(val match: RankedJob) : JobDecision()

    /** Several matching jobs. */
    data class Several(val matches: List<RankedJob>) : JobDecision()

    /** No matching job. */
    object None : JobDecision()
}
