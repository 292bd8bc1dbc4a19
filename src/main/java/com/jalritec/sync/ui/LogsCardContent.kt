/*
 * Draws each log entry as a LogRow and wires the row's actions. Add and skip call LogRules with
 * the log's path and then increment the shared refresh counter. Retry calls uploadNow directly,
 * without touching the rules or refresh.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalritec.sync.flightlogs.LogRules

/** The card's body: one row per log, separated by subtle dividers. */
@Composable
internal fun LogsCardContent(
    logs: MutableState<List<LogEntry>>,
    rules: LogRules,
    uploadNow: () -> Unit,
    refresh: MutableState<Int>,
) {
    Column(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Reading logs.value during composition means a new list redraws this column; an empty
        // list draws no rows and no dividers.
        logs.value.forEachIndexed { index, entry ->
            if (index > 0) {
                // Drawn only before the second and later rows, so three entries give two dividers.
                Divider(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f),
                )
            }
            // The increment after each rule change is what lets anything reading refresh notice
            // that the rules changed.
            LogRow(
                entry = entry,
                onAdd = {
                    rules.add(entry.log.path)
                    refresh.value++
                },
                onSkip = {
                    rules.skip(entry.log.path)
                    refresh.value++
                },
                onRetry = uploadNow,
            )
        }
    }
}
