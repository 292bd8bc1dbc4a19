/*
 * Shows the DJI SDK status and the steps of a drone check in one card. The SDK's state flow is
 * turned into one status row at the top, while DroneCheck.run fills in the rest of the rows
 * through a callback. That check runs in a coroutine tied to the card. A running flag disables the
 * button during the check and is cleared in a finally block, so an exception still re-enables it.
 * StepRow draws any CheckStep, showing its three-state passed value as a spinner, a tick or a
 * warning.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.photos.CheckStep
import com.jalritec.sync.photos.DroneCheck
import com.jalritec.sync.photos.dji.DjiSdk
import com.jalritec.sync.photos.dji.DjiStatus
import com.jalritec.sync.ui.theme.successGreen
import com.jalritec.sync.ui.theme.warningOrange
import kotlinx.coroutines.launch

/**
 * Plain-English drone check. This card reports the state of the DJI part of
 * the app and lets the person run the DroneCheck. Each step carries its own
 * plain reason.
 *
 * A crash-stopped DJI part of the app gains a "Turn it on again" button;
 * otherwise its retained error is rendered.
 */
@Composable
fun DroneCheckCard() {
    // The same context is passed to tryAgainNextStart and to DroneCheck.run.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collecting the flow recomposes the card whenever the SDK state changes, so the first row
    // follows startup without polling.
    val dji by DjiSdk.state.collectAsState()
    // These three values are remembered, so they survive recomposition but start over when the
    // card leaves composition.
    var steps by remember { mutableStateOf<List<CheckStep>>(emptyList()) }
    var running by remember { mutableStateOf(false) }
    var restartNote by remember { mutableStateOf(false) }
    val muted = MaterialTheme.colorScheme.onSurfaceVariant

    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Drone check", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "Switch on the drone and the controller, close any flight app, then run the check. It reads the card and copies one photo to show that photo sync works with this drone. Nothing is uploaded and nothing on the drone is changed.",
                color = muted,
                fontSize = 14.sp,
            )

            // FAILED and STOPPED_AFTER_CRASH show the stored error text and fall back to the
            // generic sentence only when error is null. A REGISTERED state with a non-null
            // sdkVersion gains a " (version …)" suffix, and with a null version the suffix is
            // empty.
            val djiText = when (dji.status) {
                DjiStatus.REGISTERED -> "The DJI part of the app is ready${dji.sdkVersion?.let { " (version $it)" } ?: ""}"
                DjiStatus.STARTING -> "The DJI part of the app is starting"
                DjiStatus.NOT_STARTED -> "The DJI part of the app has not started"
                DjiStatus.FAILED, DjiStatus.STOPPED_AFTER_CRASH -> dji.error ?: "The DJI part of the app did not start"
            }
            // A null result shows a spinner in StepRow. NOT_STARTED, FAILED and
            // STOPPED_AFTER_CRASH all fall to the else branch and show a warning.
            val djiPassed = when (dji.status) {
                DjiStatus.REGISTERED -> true
                DjiStatus.STARTING -> null
                else -> false
            }
            StepRow(CheckStep("DJI part of the app", djiPassed, djiText))
            if (dji.status == DjiStatus.STOPPED_AFTER_CRASH) {
                // This only calls tryAgainNextStart and sets a flag. Nothing restarts here, which
                // is why the note below asks for the app to be reopened.
                TextButton(onClick = { DjiSdk.tryAgainNextStart(context); restartNote = true }) {
                    Text("Turn it on again (do this only with the drone connected)")
                }
                if (restartNote) {
                    Text("Close the app fully and open it again to try.", color = muted, fontSize = 13.sp)
                }
            }

            for (step in steps) {
                StepRow(step)
            }
            // Clearing steps first removes the last run's rows before any new ones arrive.
            Button(enabled = !running, onClick = {
                running = true
                steps = emptyList()
                scope.launch {
                    try {
                        // The callback replaces steps with each list it receives instead of adding
                        // to it, so the rows always match the most recent list passed in.
                        DroneCheck.run(context) { plain -> steps = plain }
                    } finally {
                        // Resetting running in finally covers a thrown exception or a cancelled
                        // scope; without it the button would stay disabled.
                        running = false
                    }
                }
            }) {
                // While a check runs the label reads "Checking". After a run that left rows it
                // reads "Run it again", and after a run that left an empty list it goes back to
                // the first label.
                Text(if (running) "Checking" else if (steps.isEmpty()) "Run the drone check" else "Run it again")
            }
        }
    }
}

@Composable
private fun StepRow(step: CheckStep) {
    Row(verticalAlignment = Alignment.Top) {
        // passed is nullable, and the when handles null, true and false, so every step gets
        // exactly one indicator.
        when (step.passed) {
            null -> CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            true -> Icon(Icons.Default.CheckCircle, contentDescription = "Passed", modifier = Modifier.size(20.dp), tint = successGreen)
            false -> Icon(Icons.Default.Warning, contentDescription = "Failed", modifier = Modifier.size(20.dp), tint = warningOrange)
        }
        Spacer(Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top) {
            Text(step.label, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(step.detail, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}
