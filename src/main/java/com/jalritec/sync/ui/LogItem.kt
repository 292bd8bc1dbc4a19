/*
 * Places the log list inside one full-width Material card that serves as an item of a lazy list.
 * All four arguments are passed unchanged to LogsCardContent, which draws the rows.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.jalritec.sync.flightlogs.LogRules

@Composable
internal fun LazyItemScope.LogItem(
    logs: MutableState<List<LogEntry>>,
    rules: LogRules,
    uploadNow: () -> Unit,
    refresh: MutableState<Int>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The caller's logs and refresh states are passed on as they are, so a row action that
        // bumps refresh reaches whoever reads that counter.
        LogsCardContent(
            logs = logs,
            rules = rules,
            uploadNow = uploadNow,
            refresh = refresh,
        )
    }
}
