package com.jalritec.sync.ui

import androidx.compose.runtime.MutableState
import com.jalritec.sync.flightlogs.LogRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Adds a rule for every log in the EARLIER state, then bumps the refresh counter.
internal class EarlierLogsRefresher(
    private val earlierLogs: List<LogEntry>,
    private val rules: LogRules,
    private val logRefresh: MutableState<Int>,
) {
    suspend fun refresh() {
        // Rules are added on the IO dispatcher. The bump below runs only after every rule is
        // added, and still runs when none match.
        withContext(Dispatchers.IO) {
            earlierLogs.filter { it.state == LogState.EARLIER }.forEach { rules.add(it.log.path) }
        }
        logRefresh.value = logRefresh.value + 1
    }
}
