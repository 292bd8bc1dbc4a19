/*
 * Shows one row per current log, up to 40, then a line counting the rest. Each row's skip action
 * records a skip rule for that log's path and then bumps the shared refresh counter. Retry only
 * bumps the counter, and add does nothing. The counter is the MutableState passed in, so every
 * reader of it sees the change.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.flightlogs.LogRules

@Composable
internal fun FlightsLogColumn(currentLogs: List<LogEntry>, rules: LogRules, logRefresh: MutableState<Int>) {
    Column(Modifier.padding(vertical = 4.dp)) {
        // Only the first 40 logs get their own row; the rest are summarised below.
        currentLogs.take(40).forEach { entry ->
            LogRow(
                entry = entry,
                onAdd = remember { {} },
                onSkip = remember(rules, entry) {
                    {
                        // The lambda is rebuilt only when rules or entry change. logRefresh is not
                        // a key, so it keeps the state object captured when the lambda was first
                        // built.
                        rules.skip(entry.log.path)
                        // The rule is recorded before the bump, so anything reacting to the
                        // counter, say going from 3 to 4, already sees the new skip.
                        logRefresh.value = logRefresh.value + 1
                    }
                },
                onRetry = remember { { logRefresh.value = logRefresh.value + 1 } },
            )
        }
        // With 45 logs, rows cover the first 40 and the text reads "and 5 more". At exactly 40
        // logs, no text is shown.
        if (currentLogs.size > 40) {
            Text(
                "and ${currentLogs.size - 40} more, all handled the same way",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}
