/*
 * Looks up all the given project ids at once, each filling projectNameById through
 * fetchProjectName.
 */
package com.jalritec.sync.photos

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun JobRepository.fetchMissingProjectNames(missing: List<String>): List<Unit> = coroutineScope {
    // Errors from the lookup are caught in fetchProjectName, so one failing id does not cancel the
    // others.
    missing.map { id -> async { fetchProjectName(id) } }.awaitAll()
}
