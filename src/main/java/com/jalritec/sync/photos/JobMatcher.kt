package com.jalritec.sync.photos

object JobMatcher {
    /** Jobs farther away than this are treated as away from the client site. */
    const val NEAR_METERS = 300.0

    /** A lone nearby job closer than this is accepted automatically. */
    const val FIT_METERS = 120.0

    /** The nearest job has to be within this distance to be chosen over a runner-up. */
    const val CLEAR_NEAREST_METERS = 50.0

    /** A runner-up has to be at least this far out to trust the nearest one. */
    const val CLEAR_SECOND_METERS = 100.0

    /** ...and at least this many times farther than the nearest job. */
    const val CLEAR_SECOND_RATIO = 3.0

    fun rank(center: LatLng?, jobs: List<JobCandidate>): List<RankedJob> =
        jobs
            .map { RankedJob(it, center?.let { here -> it.position?.let { place -> Geo.distanceMeters(here, place) } }) }
            .sortedBy { it.distanceMeters ?: Double.MAX_VALUE }

    fun decide(center: LatLng?, streetLine: String?, jobs: List<JobCandidate>): JobDecision {
        // Duplicate job ids keep their first occurrence.
        val unique = jobs.distinctBy { it.jobId }
        val ranked = rank(center, unique)
        // Jobs without a distance are never nearby.
        val nearby = ranked.filter { (it.distanceMeters ?: Double.MAX_VALUE) <= NEAR_METERS }
        // An address match with no known distance still counts as strong, since a missing distance
        // is read as 0 here.
        val strong = ranked.filter {
            (AddressText.sameStreetAddress(streetLine, it.job.name) ||
                AddressText.sameStreetAddress(streetLine, it.job.address)) &&
                (it.distanceMeters ?: 0.0) <= NEAR_METERS
        }
        val considered = (nearby + strong)
            .distinctBy { it.job.jobId }
            .sortedBy { it.distanceMeters ?: Double.MAX_VALUE }

        if (considered.isEmpty()) return JobDecision.None
        // A single address match wins unless a different job is the nearest one within reach.
        if (strong.size == 1 && (nearby.firstOrNull() == null ||
                nearby.first().job.jobId == strong.first().job.jobId)
        ) {
            return JobDecision.One(strong.first())
        }
        // Without an address match, the nearest job is taken only when it is alone within
        // reach and close enough, or clearly closer than the runner-up; otherwise the
        // pilot decides.
        if (strong.isEmpty() && nearby.isNotEmpty()) {
            val nearest = nearby.first()
            val nearestMeters = nearest.distanceMeters ?: Double.MAX_VALUE
            val runnerUp = nearby.getOrNull(1)?.distanceMeters
            val alone = runnerUp == null
            val clearlyApart = runnerUp != null &&
                nearestMeters <= CLEAR_NEAREST_METERS &&
                runnerUp >= maxOf(CLEAR_SECOND_METERS, nearestMeters * CLEAR_SECOND_RATIO)
            // && binds tighter than ||, so the fit limit applies only to a lone job.
            if (alone && nearestMeters <= FIT_METERS || clearlyApart) {
                return JobDecision.One(nearest)
            }
        }
        return JobDecision.Several(considered)
    }
}
