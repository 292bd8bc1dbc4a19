/*
 * Turns the phone's local flight logs into display rows and draws each row. readLogs scans for
 * logs and gives each one a single state by checking the upload tracker, the rules and the failure
 * tracker in a fixed order. It then sorts the entries newest first. LogRow shows one entry's time,
 * size and state label, plus only the buttons that state allows. LogRow runs the caller's onAdd,
 * onSkip and onRetry callbacks and changes no tracker or rule itself.
 */
package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.flightlogs.LogRules
import com.jalritec.sync.ui.theme.successGreen
import com.jalritec.sync.ui.theme.warningOrange
import com.jalritec.sync.upload.FailedUploadsTracker
import com.jalritec.sync.upload.UploadedFilesTracker
import java.io.File

/**
 * Reads the phone's flight logs and works out, for each one, what state it
 * should be shown in.
 *
 * It only reads the phone's own local files and the local upload trackers,
 * never the server.
 *
 * [rules] decides the skipped and pre-sign-in states for [workspaceId].
 */
internal fun readLogs(context: Context, rules: LogRules, workspaceId: String): List<LogEntry> {
    // Both trackers are built once per call and reused for every scanned log.
    val uploadedTracker = UploadedFilesTracker(context)
    val failedTracker = FailedUploadsTracker(context)
    return DJILogScanner().scanForLogs()
        .map { log ->
            val state = when {
                uploadedTracker.isAlreadyUploaded(File(log.path), workspaceId) -> LogState.UPLOADED
                rules.isSkipped(log.path) -> LogState.SKIPPED
                rules.isEarlier(log, workspaceId) -> LogState.EARLIER
                failedTracker.contains(log.path) -> LogState.FAILED
                else -> LogState.WAITING
            }
            // The time comes from the file name and lastModified, and it drives both the sort
            // order and the text LogRow shows.
            LogEntry(log, LogRules.flightTime(log.name, log.lastModified), state)
        }
        // Newest first, by recording time.
        .sortedByDescending { it.time }
}

@Composable
internal fun LogRow(entry: LogEntry, onAdd: () -> Unit, onSkip: () -> Unit, onRetry: () -> Unit) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Description, null, Modifier.size(20.dp), tint = muted)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the remaining width, which keeps the label and
        // buttons at the row's right end.
        Column(Modifier.weight(1f)) {
            Text(text = FlightText.time(entry.time), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(
                text = "Flight log · ${entry.log.sizeFormatted}",
                fontSize = 12.sp, color = muted
            )
        }
        // Each LogState value has its own branch, so a new state needs a label and buttons here as
        // well.
        when (entry.state) {
            LogState.UPLOADED -> {
                Text("Uploaded", fontSize = 13.sp, color = successGreen)
            }
            LogState.WAITING -> {
                Text("Waiting to upload", fontSize = 13.sp, color = muted)
                TextButton(onClick = onSkip) { Text("Skip") }
            }
            // FAILED is the only state that offers Retry.
            LogState.FAILED -> {
                Text("Upload failed", fontSize = 13.sp, color = warningOrange)
                TextButton(onClick = onRetry) { Text("Retry") }
                TextButton(onClick = onSkip) { Text("Skip") }
            }
            LogState.EARLIER -> {
                Text("From before you signed in", fontSize = 13.sp, color = muted)
                TextButton(onClick = onAdd) { Text("Add") }
                TextButton(onClick = onSkip) { Text("Skip") }
            }
            // SKIPPED offers Add but no Skip button.
            LogState.SKIPPED -> {
                Text("Skipped", fontSize = 13.sp, color = muted)
                TextButton(onClick = onAdd) { Text("Add") }
            }
        }
    }
}
