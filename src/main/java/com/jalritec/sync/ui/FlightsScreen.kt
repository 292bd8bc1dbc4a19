/*
 * Draws the Flights screen for the active workspace: a collapsible sidebar, an optional update
 * banner, a drone progress card, flight cards, a list of flight logs and a foldable Earlier
 * flights section. Flights and engine progress come from StateFlows collected as Compose state.
 * Flight logs are read off the main thread by an effect keyed on logsVersion, and every user
 * action on a flight or log bumps that counter so the list reloads and waiting uploads start
 * again. A log whose time falls inside a flight's window is reported on that flight's card through
 * covers, and only the remaining logs get their own rows. A lifecycle observer restarts the drone
 * check and the flight-end watcher on every resume while permission is held.
 */
package com.jalritec.sync.ui

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.jalritec.sync.R
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.User
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.flightlogs.FlightEndWatcher
import com.jalritec.sync.flightlogs.LogRules
import com.jalritec.sync.photos.EnginePhase
import com.jalritec.sync.photos.EngineState
import com.jalritec.sync.photos.FlightRecord
import com.jalritec.sync.photos.FlightStore
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.ui.theme.successGreen
import com.jalritec.sync.ui.theme.warningOrange
import com.jalritec.sync.network.RetrofitInstance
import com.jalritec.sync.update.UpdateChecker
import com.jalritec.sync.upload.ManualSyncHelper
import com.jalritec.sync.util.NetworkMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag used when loading the workspace fails.
 */
private const val TAG = "JalriTec_Flights"

// Cap on listed flights and flight logs.
private const val MAX_ROWS = 40

// Range in which a flight log belongs to a flight: 30 min before takeoff and
// 5 min after landing.
private const val LOG_BEFORE_PHOTOS_MS = 30 * 60_000L
/**
 * In milliseconds the window margins are 1_800_000 before and 300_000 after. A flight from 10:00
 * to 10:20 therefore claims logs timed from 9:30 to 10:25, with both ends included.
 */
private const val LOG_AFTER_PHOTOS_MS = 5 * 60_000L

/**
 * The workspace parameter only seeds the local ws state, which loadWorkspace may replace.
 * hasPermission gates both the resume restart and the log loading. onLogout is passed straight to
 * the sidebar.
 */
@Composable
fun FlightsScreen(
    navController: NavController,
    workspace: Workspace?,
    hasPermission: Boolean,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same store and rules objects across recompositions instead of fetching
    // them on every frame.
    val store = remember { FlightStore.get(context) }
    val logRules = remember { LogRules(context) }
    // The workspace id is read once, when the screen first enters composition. Later changes in
    // TokenManager are not seen until the screen is composed again, so this key never restarts the
    // log effect by itself.
    val activeWorkspaceId = remember { TokenManager(context).getWorkspaceId() }
    // Each emission from these flows recomposes the screen, which re-splits the flights and logs
    // below.
    val flights by store.flights.collectAsState()
    val status by SyncEngine.state.collectAsState()
    val sessionStatus by SyncEngine.sessionState.collectAsState()
    var sidebarVisible by remember { mutableStateOf(true) }
    var currentUser by remember { mutableStateOf<User?>(null) }
    // Seeded from the parameter. Because remember has no key, a new workspace argument does not
    // reset it; only the loadWorkspace callback replaces it.
    var ws by remember { mutableStateOf(workspace) }
    var flightLogs by remember { mutableStateOf(emptyList<LogEntry>()) }
    // Holds no data. It is only a key: each increment cancels and restarts the log-loading effect,
    // which rereads the logs and retries pending uploads.
    var logsVersion by remember { mutableStateOf(0) }
    // Stops a second manual sync from starting while one is already running.
    var logUploadRunning by remember { mutableStateOf(false) }
    // Expands or collapses the Earlier flights section. It starts collapsed.
    var showEarlier by remember { mutableStateOf(false) }
    // Update that is available, if any.
    var availableUpdate by remember { mutableStateOf(UpdateChecker.available(context)) }

    // The Unit key makes this run once each time the screen enters composition. It is cancelled
    // when the screen leaves.
    LaunchedEffect(Unit) {
        // Check for updates on entry, then load the workspace.
        UpdateChecker.refresh(context)
        // Re-read after the refresh so the banner shows the new result, not the value captured
        // when the state was first created.
        availableUpdate = UpdateChecker.available(context)
        // Both network calls run on the IO dispatcher. Their callbacks write straight into the ws
        // and currentUser states.
        try {
            withContext(Dispatchers.IO) {
                loadWorkspace(context, onWorkspace = { ws = it }, onUser = { currentUser = it })
            }
        } catch (e: Exception) {
            // On failure, ws keeps the passed workspace and currentUser stays null, so the sidebar
            // still renders.
            Log.e(TAG, "Could not load the workspace", e)
        }
    }

    // On every return to this screen with permission granted, bring the
    // drone check back to life.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on hasPermission so that a change disposes the old observer and registers one that
    // sees the new value. A newly added lifecycle observer is sent the events up to the current
    // state, so granting permission while the screen is resumed triggers ON_RESUME at once.
    DisposableEffect(lifecycleOwner, hasPermission) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && hasPermission) {
                // Order on each resume: resume the engine, start a check tagged app_opened, make
                // sure the flight-end watcher is running, then bump logsVersion to reload the
                // logs.
                SyncEngine.resume(context)
                // Each return restarts the check right away.
                SyncEngine.start(context, "app_opened")
                FlightEndWatcher.ensure(context)
                logsVersion++  // Refresh the log list
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a stale observer, which holds the old
        // hasPermission, from firing on later resumes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Load the flight logs and upload any that are waiting.
    LaunchedEffect(logsVersion, hasPermission, activeWorkspaceId) {
        // Without permission or a workspace id, the log list keeps its previous value, which is
        // empty at first.
        if (!hasPermission || activeWorkspaceId == null) return@LaunchedEffect
        flightLogs = withContext(Dispatchers.IO) { readLogs(context, logRules, activeWorkspaceId) }
        // FAILED counts as pending, so any reload retries failed uploads. That is why the rows'
        // onRetry only bumps logsVersion.
        val pending = flightLogs.any { it.state == LogState.WAITING || it.state == LogState.FAILED }
        val settings = AppSettings.getInstance(context)
        // An upload starts only when something is pending, no upload is already running, and the
        // network monitor allows syncing under the Wi-Fi-only setting.
        if (pending && !logUploadRunning && NetworkMonitor(context).canSync(settings.isWifiOnlyEnabled())) {
            logUploadRunning = true
            // The flag is cleared in finally, so a version bump that cancels this effect mid-upload
            // does not hold back every later upload.
            try {
                // After the manual sync for this workspace, the logs are read again so their
                // states show the result of the upload.
                withContext(Dispatchers.IO) { ManualSyncHelper(context).performManualSync(activeWorkspaceId) }
                flightLogs = withContext(Dispatchers.IO) { readLogs(context, logRules, activeWorkspaceId) }
            } finally {
                logUploadRunning = false
            }
        }
    }

    // Flights of the active workspace, newest first. Skipped flights and those
    // that count as earlier go under Earlier flights.
    val visible = flights.filter { it.workspaceId == activeWorkspaceId }.sortedByDescending { it.startedAt }
    // current and earlier use the same predicate, negated, so each visible flight lands in exactly
    // one of them. Both keep the newest-first order.
    val current = visible.filterNot { it.skipped || SyncEngine.isEarlier(context, it) }
    val earlier = visible.filter { it.skipped || SyncEngine.isEarlier(context, it) }
    // Logs inside a flight's time range belong to it — no own area for those.
    val uncoveredLogs = flightLogs.filterNot { entry ->
        visible.any { f ->
            entry.time >= f.startedAt - LOG_BEFORE_PHOTOS_MS && entry.time <= f.endedAt + LOG_AFTER_PHOTOS_MS
        }
    }
    // Only uncovered logs are split here. A log inside any visible flight's window, including an
    // earlier flight's, shows in neither list.
    val currentLogs = uncoveredLogs.filter {
        it.state == LogState.UPLOADED || it.state == LogState.WAITING || it.state == LogState.FAILED
    }
    // EARLIER and SKIPPED logs go under Earlier flights, next to the earlier flights.
    val earlierLogs = uncoveredLogs.filter {
        it.state == LogState.EARLIER || it.state == LogState.SKIPPED
    }

    // The root Box fills the screen. The Row inside places the sidebar on the left and the content
    // on the right.
    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // AnimatedVisibility animates the sidebar in and out. onCollapse hides it, and the
            // header's icon button shows it again.
            AnimatedVisibility(visible = sidebarVisible) {
                // Navigating to flights does nothing because this screen is already open. Any
                // other key is used as a navigation route.
                Sidebar(
                    workspace = ws,
                    user = currentUser,
                    currentRoute = "flights",
                    onLogout = onLogout,
                    onNavigate = { key ->
                        when (key) {
                            "flights" -> {}
                            else -> navController.navigate(key)
                        }
                    },
                    onCollapse = { sidebarVisible = false }
                )
            }

            // Centers the content column and caps its width at 1100dp. The padding is applied
            // after the scroll modifier, so it scrolls with the content.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                Column(
                    modifier = Modifier
                        .widthIn(max = 1100.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Column {
                        // The header row shifts 12dp left only while the sidebar is hidden, that
                        // is, while the show-menu button is in the row.
                        Row(
                            modifier = Modifier.offset(x = if (sidebarVisible) 0.dp else (-12).dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (!sidebarVisible) {
                                IconButton(onClick = { sidebarVisible = true }) {
                                    Icon(sidebarToggleIcon(), contentDescription = "Show menu")
                                }
                            }
                            Text("Flights", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        }

                        // The company name line appears only when the loaded workspace has a
                        // non-blank name.
                        ws?.companyName?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                it,
                                fontSize = 13.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }

                    // The banner appears only when UpdateChecker reported an update, on first
                    // composition or after the refresh in the entry effect.
                    availableUpdate?.let { u ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer
                            )
                        ) {
                            // stringResource is composable and cannot be called inside the onClick
                            // lambda, so the label is resolved here first.
                            val releaseNotes = stringResource(R.string.release_notes_action)
                            Row(
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        stringResource(R.string.update_available, u.name),
                                        fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                                    )
                                }
                                // The release-notes button appears only when the update carries
                                // non-blank notes. It opens WhatsNewActivity.
                                if (!u.notes.isNullOrBlank()) {
                                    TextButton(onClick = {
                                        context.startActivity(
                                            android.content.Intent(context, WhatsNewActivity::class.java)
                                        )
                                    }) { Text(releaseNotes) }
                                }
                                // Opens the update's url through ACTION_VIEW, after converting it
                                // with toUri.
                                Button(onClick = {
                                    context.startActivity(
                                        android.content.Intent(android.content.Intent.ACTION_VIEW, u.url.toUri())
                                    )
                                }) { Text(stringResource(R.string.update_action)) }
                            }
                        }
                    }

                    // Only current flights are passed, so skipped and earlier flights do not add
                    // to the card's waiting and failed counts. The button restarts the check
                    // tagged check_again.
                    DroneCard(status, current, onCheck = { SyncEngine.start(context, "check_again") })

                    // Ordered newest first.
                    current.take(MAX_ROWS).forEach { flight ->
                        FlightCard(
                            flight,
                            status,
                            sessionStatus,
                            earlier = false,
                            logLine = logLineFor(flight, flightLogs)
                        ) { skipFlight(context, flight, flightLogs, logRules) { logsVersion++ } }
                    }

                    // Only logs without a flight: logs inside a flight's range are
                    // already shown in its card.
                    if (currentLogs.isNotEmpty()) {
                        // The heading and card appear only when at least one uncovered current log
                        // exists.
                        Text("Flight logs", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(4.dp)) {
                                // onAdd and onSkip record the rule for the log's path, then bump
                                // logsVersion to reload. onRetry only bumps, which relies on the
                                // effect retrying FAILED logs.
                                currentLogs.forEach { entry ->
                                    LogRow(
                                        entry,
                                        onAdd = { logRules.add(entry.log.path); logsVersion++ },
                                        onSkip = { logRules.skip(entry.log.path); logsVersion++ },
                                        onRetry = { logsVersion++ }
                                    )
                                }
                            }
                        }
                    }

                    // The empty hint needs no current flights, no current logs and no drone check
                    // running, so it is not shown while a check may still turn up photos.
                    if (current.isEmpty() && currentLogs.isEmpty() && !status.droneRunning) {
                        Text(
                            "No flights yet. After a flight, leave the drone switched on and open this screen.",
                            fontSize = 14.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // The count includes every earlier flight and log, even past the MAX_ROWS cap.
                    // For example, 3 flights and 45 logs show "Earlier flights (48)", although at
                    // most 40 of each are listed.
                    val earlierCount = earlier.size + earlierLogs.size
                    if (earlierCount > 0) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showEarlier = !showEarlier }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    "Earlier flights ($earlierCount)",
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    "Flown before you signed in here, or skipped. They stay on this controller unless you add them.",
                                    fontSize = 13.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            Icon(
                                if (showEarlier) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                                contentDescription = null
                            )
                        }
                        if (showEarlier) {
                            // A skipped flight gets earlier = false and a non-skipped one earlier
                            // = true. logLine is null, so earlier cards show no log summary.
                            earlier.take(MAX_ROWS).forEach { flight ->
                                FlightCard(
                                    flight, status, sessionStatus, earlier = !flight.skipped, logLine = null
                                ) { skipFlight(context, flight, flightLogs, logRules) { logsVersion++ } }
                            }
                            if (earlierLogs.isNotEmpty()) {
                                Card(modifier = Modifier.fillMaxWidth()) {
                                    Column(modifier = Modifier.padding(vertical = 4.dp)) {
                                        earlierLogs.take(MAX_ROWS).forEach { entry ->
                                            LogRow(
                                                entry,
                                                onAdd = { logRules.add(entry.log.path); logsVersion++ },
                                                onSkip = { logRules.skip(entry.log.path); logsVersion++ },
                                                onRetry = { logsVersion++ }
                                            )
                                        }
                                        // With 45 earlier logs, 40 rows are shown and this line
                                        // reads "and 5 more earlier flight logs".
                                        if (earlierLogs.size > MAX_ROWS) {
                                            Row(
                                                modifier = Modifier.padding(16.dp),
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Text(
                                                    "and ${earlierLogs.size - MAX_ROWS} more earlier flight logs",
                                                    fontSize = 13.sp,
                                                    modifier = Modifier.weight(1f)
                                                )
                                                // skipEarlierLogs is a suspend function, so it runs
                                                // in the screen's remembered scope. That scope is
                                                // cancelled if the screen leaves composition.
                                                TextButton(onClick = {
                                                    scope.launch { skipEarlierLogs(earlierLogs, logRules) { logsVersion++ } }
                                                }) { Text(stringResource(R.string.show_all)) }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Drone copying progress — one card that tells you what to do next. */
@Composable
private fun DroneCard(status: EngineState, flights: List<FlightRecord>, onCheck: () -> Unit) {
    // waiting adds up the photos still to copy, across only the flights passed in.
    val waiting = flights.sumOf { it.waitingForCopy }
    // Counts only failures whose failedStep is "copy". Failures at other steps do not raise the
    // error message.
    val copyFailed = flights.sumOf { r -> r.failed.count { it.failedStep == "copy" } }
    // A flight counts as uploading once at least one photo is copied and not every photo is
    // uploaded yet.
    val uploading = flights.any { it.copied > 0 && !it.allUploaded }

    // title is always shown, detail may be null and is then left out, and error selects the orange
    // card color.
    val (title, detail, error) = when (status.phase) {
        EnginePhase.IDLE -> Triple(
            "Checking for a drone starts when you open this screen",
            "Leave the drone switched on after landing.", false
        )
        EnginePhase.CONNECTING -> Triple(
            "Connecting to the drone", "Keep the drone switched on.", false
        )
        EnginePhase.LISTING -> Triple(
            "Reading the drone's card", status.droneModel, false
        )
        // For example, readDone 12 and readTotal 40 give "12 of 40 photos".
        EnginePhase.READING -> Triple(
            "Reading where each new photo was taken",
            "${status.readDone} of ${status.readTotal} photos", false
        )
        EnginePhase.COPYING -> Triple(
            "Copying photos off the drone. Keep it switched on.",
            "${FlightText.photos(waiting)} left · ${FlightText.speed(status.copyBytesPerSecond)}",
            false
        )
        // Branch order matters. Copy failures win, so 2 failed with 0 waiting still shows the
        // failure text. "All copied" needs nothing waiting plus either an upload in progress or
        // new photos from this session; with nothing waiting and nothing new, the else branch
        // applies.
        EnginePhase.FINISHED -> when {
            copyFailed > 0 -> Triple(
                if (copyFailed == 1) "1 photo could not be copied. Keep the drone switched on."
                else "$copyFailed photos could not be copied. Keep the drone switched on.",
                "Tap Try again on the flight below.", true
            )
            waiting == 0 && (uploading || status.newPhotos > 0) -> Triple(
                "All photos are copied. You can switch off the drone.",
                "The upload carries on by itself, also with this screen closed.", false
            )
            waiting > 0 -> Triple(
                "$waiting photos are still on the drone",
                "Tap Check again to copy them.", false
            )
            else -> Triple("No new photos on the drone's card", null, false)
        }
        // A failure at the connect step means no drone was found. It is shown without the error
        // color, while a failure at any other step is colored as an error.
        EnginePhase.FAILED -> Triple(
            if (status.errorStep == "connect") "No drone connected" else "Copying stopped",
            status.errorMessage, status.errorStep != "connect"
        )
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // Green matches the "all photos are copied" branch. copyFailed == 0 repeats the
                // guarantee already given by the earlier branch order.
                status.phase == EnginePhase.FINISHED && waiting == 0 &&
                    copyFailed == 0 && (uploading || status.newPhotos > 0) ->
                    successGreen.copy(alpha = 0.14f)
                // error is true only for copy failures in FINISHED and for FAILED outside the
                // connect step.
                error -> warningOrange.copy(alpha = 0.12f)
                else -> MaterialTheme.colorScheme.surfaceVariant
            }
        )
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner shows while the engine reports a check running. The button at the end
            // shows only when no check is running, so a check cannot be started twice from here.
            if (status.droneRunning) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(14.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                if (detail != null) {
                    Text(detail, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            if (!status.droneRunning) {
                Spacer(modifier = Modifier.width(12.dp))
                // The label depends on whether the engine is still idle.
                OutlinedButton(onClick = onCheck) { Text(droneCheckLabel(status)) }
            }
        }
    }
}

/** Skips a flight and the flight logs that it covers. */
private fun skipFlight(
    context: Context,
    flight: FlightRecord,
    logs: List<LogEntry>,
    rules: LogRules,
    onChanged: () -> Unit
) {
    // The flight is marked skipped in the engine first. Then every log in its window is skipped,
    // using the log list from the last load, and finally onChanged bumps logsVersion to reload.
    SyncEngine.skip(context, flight.id)
    logs.filter { covers(flight, it.time) }.forEach { rules.skip(it.log.path) }
    onChanged()
}

/** Line for inside a flight card — how the flight's own logs are doing. */
private fun logLineFor(flight: FlightRecord, logs: List<LogEntry>): String? {
    // Collects the logs that fall inside this flight's window. If there are none, the card shows
    // no log line.
    val covering = logs.filter { covers(flight, it.time) }
    if (covering.isEmpty()) return null
    val many = covering.size > 1
    val whatLogs = if (many) "${covering.size} flight logs" else "Flight log"
    // Checks run in priority order: all uploaded, then any failed, then any skipped. For example,
    // one UPLOADED and one FAILED log give "2 flight logs could not be uploaded. See Flight logs."
    // Any other mix, such as WAITING with EARLIER, reads "uploading".
    return when {
        covering.all { it.state == LogState.UPLOADED } ->
            "$whatLogs uploaded"
        covering.any { it.state == LogState.FAILED } ->
            "$whatLogs could not be uploaded. See Flight logs."
        covering.any { it.state == LogState.SKIPPED } -> "$whatLogs skipped"
        else -> "$whatLogs uploading"
    }
}

/** Whether a log's time falls in the flight's range. */
private fun covers(flight: FlightRecord, time: Long): Boolean =
    time >= flight.startedAt - LOG_BEFORE_PHOTOS_MS &&
        time <= flight.endedAt + LOG_AFTER_PHOTOS_MS

/** Loads the workspace and the signed-in user for the sidebar; a failed call leaves its value as it was. */
private suspend fun loadWorkspace(context: Context, onWorkspace: (Workspace) -> Unit, onUser: (User) -> Unit) {
    // The two calls run in sequence. Retrofit's body() is null for an unsuccessful response, and
    // then that callback is skipped. An exception from the first call also skips the second and
    // reaches the caller's catch.
    val api = RetrofitInstance.getAuthenticatedApiService(context)
    api.getWorkspace().body()?.let(onWorkspace)
    api.getUserProfile().body()?.let(onUser)
}

/** The drone card's button: the first check, or the next one. */
private fun droneCheckLabel(status: EngineState): String =
    if (status.phase == EnginePhase.IDLE) "Check now" else "Check again"

/** Adds every earlier flight log, so they upload (EarlierLogsRefresher), then tells the screen. */
private suspend fun skipEarlierLogs(earlierLogs: List<LogEntry>, rules: LogRules, onDone: () -> Unit) {
    // The refresher gets a new state object that this screen never reads. The screen reloads only
    // through onDone, which runs after refresh() returns.
    EarlierLogsRefresher(earlierLogs, rules, mutableStateOf(0)).refresh()
    onDone()
}
