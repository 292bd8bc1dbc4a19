/*
 * Shows a workspace's flight logs next to a collapsible sidebar, with a summary card of upload
 * states and a button to start an upload. The user is loaded once, and the log list is read again
 * on the IO dispatcher whenever refreshToken, hasPermission or workspaceId changes. startUpload
 * sets the uploading flag, then passes that flag and the refresh counter to runUploadNow as state
 * holders. The per-state counts are worked out again from the current list on each recomposition
 * and passed to Summary, which shows only after the first load has finished.
 */
package com.jalritec.sync.ui

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.navigation.NavController
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.User
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.flightlogs.LogRules
import com.jalritec.sync.ui.theme.warningOrange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "JalriTec_FlightLogs"

@Composable
fun FlightLogsScreen(
    navController: NavController,
    workspace: Workspace?,
    hasPermission: Boolean,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val logRules = remember { LogRules(context) }
    // remember has no key here, so the workspace id is read once per composition. A change to the
    // stored id is not seen while this screen stays composed.
    val workspaceId = remember { TokenManager(context).getWorkspaceId() }

    var sidebarVisible by remember { mutableStateOf(true) }
    val user = remember { mutableStateOf<User?>(null) }
    // These three states are held both as MutableState objects and as delegated vars. The holders
    // can be passed to runUploadNow and LogItem, which can then write them, while this function
    // reads and writes the plain values.
    val logsState = remember { mutableStateOf<List<LogEntry>>(emptyList()) }
    var logs by logsState
    var loaded by remember { mutableStateOf(false) }
    val refreshState = remember { mutableStateOf(0) }
    var refreshToken by refreshState
    val uploadingState = remember { mutableStateOf(false) }
    var uploading by uploadingState

    // Load the user (for the sidebar).
    LaunchedEffect(Unit) {
        try {
            withContext(Dispatchers.IO) {
                // The user state holder goes to loadUser. A failure is only logged, so the sidebar
                // keeps a null user.
                loadUser(context, user)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not load the user", e)
        }
    }

    // Load the flight logs for the workspace.
    LaunchedEffect(refreshToken, hasPermission, workspaceId) {
        // With no permission or no workspace id, the list is not read and stays as it was. loaded
        // is still set, so the empty message can show instead of a blank list.
        if (!hasPermission || workspaceId == null) {
            loaded = true
            return@LaunchedEffect
        }
        logs = withContext(Dispatchers.IO) {
            readLogs(context, logRules, workspaceId)
        }
        // loaded is set only after readLogs returns. Until then, only the header is shown.
        loaded = true
    }

    // Starts an upload unless one is already running.
    val startUpload: () -> Unit = remember(scope, context) {
        {
            if (!uploading && workspaceId != null) {
                // The flag is set at once, before the coroutine starts, so a second tap in the
                // same frame fails the guard and cannot launch a second upload.
                uploading = true
                scope.launch {
                    // runUploadNow owns the flag from here. It bumps refreshToken, which reruns the
                    // log-loading effect.
                    runUploadNow(context, workspaceId, uploadingState, refreshState)
                }
            }
        }
    }

    // For example, five logs with states UPLOADED, UPLOADED, UPLOADED, WAITING and FAILED give
    // counts of 3, 1, 1, 0 and 0.
    val uploadedCount = logs.count { it.state == LogState.UPLOADED }
    val waitingCount = logs.count { it.state == LogState.WAITING }
    val failedCount = logs.count { it.state == LogState.FAILED }
    val olderThanSigninCount = logs.count { it.state == LogState.EARLIER }
    val skippedCount = logs.count { it.state == LogState.SKIPPED }

    Box(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxSize()) {
            AnimatedVisibility(visible = sidebarVisible) {
                Sidebar(
                    workspace = workspace,
                    user = user.value,
                    currentRoute = "logs",
                    onLogout = onLogout,
                    onNavigate = { route ->
                        if (route != "logs") navController.navigate(route)
                    },
                    onCollapse = { sidebarVisible = false }
                )
            }

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 1100.dp)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    item { HeaderSection(sidebarVisible) { sidebarVisible = true } }

                    if (loaded && logs.isNotEmpty()) {
                        item {
                            Summary(
                                total = logs.size,
                                uploaded = uploadedCount,
                                waiting = waitingCount,
                                failed = failedCount,
                                fromBefore = olderThanSigninCount,
                                skipped = skippedCount,
                                uploading = uploading,
                                onUpload = startUpload
                            )
                        }
                        item {
                            // LogItem gets the state holders themselves, not copies of their
                            // values, together with the same startUpload guard.
                            LogItem(logsState, logRules, startUpload, refreshState)
                        }
                    }

                    if (loaded && logs.isEmpty()) {
                        // NoLogsMessage is told whether permission was granted, so it can tell a
                        // missing permission apart from a workspace with no logs.
                        item { NoLogsMessage(hasPermission) }
                    }
                }
            }
        }
    }
}

// ── Summary card ──

@Composable
private fun Summary(
    total: Int,
    uploaded: Int,
    waiting: Int,
    failed: Int,
    fromBefore: Int,
    skipped: Int,
    uploading: Boolean,
    onUpload: () -> Unit
) {
    val parts = buildList {
        // The uploaded count is always listed, even at zero. The other parts appear only when
        // above zero, so uploaded 3 and failed 1 gives "3 uploaded · 1 failed".
        add("$uploaded uploaded")
        if (waiting > 0) add("$waiting waiting")
        if (failed > 0) add("$failed failed")
        if (fromBefore > 0) add("$fromBefore from before you signed in")
        if (skipped > 0) add("$skipped skipped")
    }
    val sub = parts.joinToString(" \u00b7 ")

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (failed > 0) warningOrange.copy(alpha = 0.12f)
            else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (total == 1) "1 flight log" else "$total flight logs",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(sub, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // While an upload runs, the spinner replaces the button. When nothing is waiting or
            // failed, neither the spinner nor the button is shown.
            if (uploading) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(12.dp))
                Text("Uploading", fontSize = 14.sp)
            } else if (waiting > 0 || failed > 0) {
                Button(onClick = onUpload) {
                    // The button label is chosen from the failure count.
                    SummaryLabel(failed)
                }
            }
        }
    }
}
