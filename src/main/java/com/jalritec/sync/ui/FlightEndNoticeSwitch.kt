/*
 * Shows one switch row that turns the flight-end notice on or off. The caller owns `state`, and
 * the switch's starting position is whatever value the caller put there. Each toggle updates that
 * state so the row redraws, saves the choice through AppSettings, and then starts or stops
 * FlightEndWatcher to match.
 */
package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.jalritec.sync.flightlogs.FlightEndWatcher
import com.jalritec.sync.settings.AppSettings

@Composable
fun ColumnScope.FlightEndNoticeSwitch(
    settings: AppSettings,
    context: Context,
    state: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The callback updates the in-memory state before saving the setting and changing the
        // watcher. The row reads `state.value`, so it reflects the toggle even though the later
        // calls are separate.
        SwitchRow(
            title = "Tell me when a flight has finished",
            subtitle = "A notice to copy the photos appears on this controller after landing, " +
                "while Pilot 2, Dronelink or another flight app is open. It goes by the " +
                "flight log the flight app writes.",
            checked = state.value,
            onCheckedChange = {
                state.value = it
                settings.setFlightEndNoticeEnabled(it)
                // Start or stop the flight-end watcher to match the switch.
                if (it) FlightEndWatcher.ensure(context) else FlightEndWatcher.stop(context)
            }
        )
    }
}
