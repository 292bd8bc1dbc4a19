/*
 * Builds the settings screen, where each switch and radio button writes its value to AppSettings
 * at once and, for the upload switches, updates the WorkManagerScheduler jobs. The screen seeds
 * its local switch state from AppSettings once on entry and watches SyncEngine's session state to
 * decide whether map building may be switched on. It runs one effect on entry that reads the
 * controller's storage totals and then loads the signed-in user, and it shows placeholders until
 * those arrive. Small private row composables keep the cards uniform, and readStorage walks the
 * local photos folder to count what still waits to upload.
 */
package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalritec.sync.data.model.User
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.settings.ThemeMode
import com.jalritec.sync.upload.WorkManagerScheduler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Log tag used when loading the signed-in user fails.
 */
private const val TAG = "JalriTec_Settings"

/**
 * Everything you can change and everything the app keeps on this controller.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    workspace: Workspace?,
    onThemeChange: (ThemeMode) -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the settings instance is looked up once while the screen stays in composition,
    // not on every recomposition.
    val settings = remember { AppSettings.getInstance(context) }
    // Recomposes whenever SyncEngine publishes a new session; the value may be null, which the
    // maps card handles below.
    val session by SyncEngine.sessionState.collectAsState()

    // These values are read from AppSettings only when the screen enters composition; after that,
    // local state and the stored setting are updated together in each handler.
    var wifiOnly by remember { mutableStateOf(settings.isWifiOnlyEnabled()) }
    var autoSync by remember { mutableStateOf(settings.isAutoSyncEnabled()) }
    var buildMap by remember { mutableStateOf(settings.isBuildMapEnabled()) }
    // Kept as a MutableState object rather than a delegated var so it can be handed to
    // AfterFlightContent, which can then read and change the same value.
    val flightEndNotice = remember { mutableStateOf(settings.isFlightEndNoticeEnabled()) }
    var themeMode by remember { mutableStateOf(settings.getThemeMode()) }

    // The sidebar starts open, and its visibility is not saved, so it is open again each time the
    // screen is entered.
    var sidebarVisible by remember { mutableStateOf(true) }
    var user by remember { mutableStateOf<User?>(null) }
    // Null means the storage totals are not read yet, and the info rows then show "Checking".
    var storage by remember { mutableStateOf<ControllerStorage?>(null) }

    // Read once on entry, then load the signed-in user.
    LaunchedEffect(Unit) {
        // Runs first and on the IO dispatcher because walking the photos folder and querying free
        // space touch the disk; the storage rows fill in before the user is loaded.
        storage = withContext(Dispatchers.IO) { readStorage(context.filesDir) }
        try {
            withContext(Dispatchers.IO) {
                val authHandler = AuthHandler(context)
                user = authHandler.currentUser
            }
        } catch (e: Exception) {
            // A failed user load is only logged, so the sidebar keeps a null user.
            Log.e(TAG, "Could not load the user", e)
        }
    }

    // Without a session, maps are treated as allowed.
    val mapsAllowed = session?.canStartMaps ?: true

    // The content column is capped at 1100.dp and centred.
    Box(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxSize()) {
            // The sidebar only leaves through its collapse callback and only returns through the
            // menu button in the header.
            AnimatedVisibility(visible = sidebarVisible) {
                Sidebar(
                    workspace = workspace,
                    user = user,
                    currentRoute = "settings",
                    onLogout = onLogout,
                    onNavigate = { route -> if (route != "settings") navController.navigate(route) },
                    onCollapse = { sidebarVisible = false }
                )
            }
            // This outer box centres the width-capped column in whatever width the sidebar leaves.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Column(
                Modifier
                    .widthIn(max = 1100.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Shifted left by 12.dp while the sidebar is hidden.
                Row(
                    Modifier.offset(x = if (sidebarVisible) 0.dp else (-12).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The menu button exists only while the sidebar is hidden, since it is the
                    // only way to reopen it.
                    if (!sidebarVisible) {
                        IconButton(onClick = { sidebarVisible = true }) {
                            Icon(Icons.Default.Menu, contentDescription = "Show sidebar")
                        }
                    }
                    Text("Settings", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }

                // ---- After a flight --------------------------------------
                SectionTitle("After a flight")
                Card(Modifier.fillMaxWidth()) {
                    AfterFlightContent(settings, context, flightEndNotice)
                }

                // ---- Uploads ---------------------------------------------
                SectionTitle("Uploads")
                Card(Modifier.fillMaxWidth()) {
                    Column {
                        SwitchRow(
                            title = "Upload on Wi-Fi only",
                            subtitle = "Photos and flight logs wait until this controller is on Wi-Fi. A phone hotspot counts as Wi-Fi.",
                            checked = wifiOnly,
                            onCheckedChange = {
                                wifiOnly = it
                                settings.setWifiOnlyEnabled(it)
                                if (autoSync) WorkManagerScheduler.updatePeriodicUpload(context)
                            }
                        )
                        RowDivider()
                        SwitchRow(
                            title = "Upload flight logs in the background",
                            subtitle = "New flight logs also go up while the app is closed. Photos always need the app open and the drone switched on.",
                            checked = autoSync,
                            onCheckedChange = {
                                autoSync = it
                                settings.setAutoSyncEnabled(it)
                                if (it) {
                                    // Turning background upload on schedules the periodic job, and
                                    // turning it off cancels it, so the job follows the stored
                                    // switch.
                                    WorkManagerScheduler.schedulePeriodicUpload(context)
                                } else {
                                    WorkManagerScheduler.cancelPeriodicUpload(context)
                                }
                            }
                        )
                    }
                }

                // ---- Maps ------------------------------------------------
                SectionTitle("Maps")
                Card(Modifier.fillMaxWidth()) {
                    Column {
                        SwitchRow(
                            title = "Build a 3D map after a mapping flight",
                            subtitle = if (mapsAllowed)
                                "Starts by itself once a mapping flight is fully uploaded. You can switch it off for one flight on its card."
                            else
                                "Your role or this workspace's plan cannot start maps from the controller. The photos still upload to the job.",
                            checked = buildMap && mapsAllowed,
                            enabled = mapsAllowed,
                            onCheckedChange = {
                                buildMap = it
                                settings.setBuildMapEnabled(it)
                            }
                        )
                    }
                }

                // ---- This controller -------------------------------------
                // What still waits on this controller and how much space is left.
                SectionTitle("This controller")
                Card(Modifier.fillMaxWidth()) {
                    Column {
                        InfoRow(
                            title = "Photos waiting to upload",
                            value = storage?.let {
                                // Zero reads as "None". Otherwise the photo count and byte total
                                // are joined, each formatted by FlightText.
                                when (it.waitingPhotos) {
                                    0 -> "None"
                                    else -> "${FlightText.photos(it.waitingPhotos)} · ${FlightText.bytes(it.waitingBytes)}"
                                }
                            } ?: "Checking",
                            subtitle = "Copies are removed from this controller once a flight is fully uploaded. Nothing is ever deleted from the drone."
                        )
                        RowDivider()
                        InfoRow(
                            title = "Free space",
                            value = storage?.let { FlightText.bytes(it.freeBytes) } ?: "Checking",
                            subtitle = null
                        )
                        RowDivider()
                        InfoRow(
                            title = "App version",
                            value = "2.0.0 (5)",
                            subtitle = null
                        )
                    }
                }

                // ---- Appearance ------------------------------------------
                SectionTitle("Appearance")
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                        // One radio row per ThemeMode value, in declaration order. The selection
                        // compares against local state, so it moves at once when a row is tapped.
                        ThemeMode.values().forEach { mode ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(
                                    selected = themeMode == mode,
                                    onClick = {
                                        themeMode = mode
                                        settings.setThemeMode(mode)
                                        onThemeChange(mode)
                                    }
                                )
                                Spacer(Modifier.width(8.dp))
                                Column {
                                    Text(
                                        mode.toDisplayString(),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    Text(
                                        mode.toDescription(),
                                        fontSize = 13.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.padding(bottom = 16.dp))
            }
            }
        }
    }
}

/**
 * Bold heading above each card, with top padding that adds to the column's 12.dp spacing.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 12.dp)
    )
}

@Composable
private fun RowDivider() {
    // A faint line drawn from the theme's onSurface colour at 6% opacity, so it tracks light and
    // dark themes.
    Divider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
}

/**
 * Label and switch row shared inside this package. With enabled false, the switch is greyed out
 * and ignores taps, while the row still shows the checked value it was given.
 */
@Composable
internal fun SwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes all width left after the spacer and switch, so long subtitles
        // wrap and the switch stays at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text(
                subtitle,
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Spacer(Modifier.width(16.dp))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled
        )
    }
}

/**
 * Read-only row with a title, an optional subtitle and a value at the right. A null subtitle
 * leaves only the title in the left column.
 */
@Composable
private fun InfoRow(title: String, value: String, subtitle: String?) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            subtitle?.let {
                Text(
                    it,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Spacer(Modifier.width(16.dp))
        Text(
            value,
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Snapshot of controller storage. The first two fields come from the photos folder and freeBytes
 * from the app's files directory.
 */
internal data class ControllerStorage(
    val waitingBytes: Long,
    val waitingPhotos: Int,
    val freeBytes: Long
)

/** Sums the photo copies waiting on this controller and reads the free space. */
internal fun readStorage(filesDir: File): ControllerStorage {
    /**
     * The walk is lazy and includes nested folders. Only regular files count, so folders add
     * nothing, and a missing photos folder gives zero photos and zero bytes.
     */
    val copies = File(filesDir, "photos").walkTopDown().filter { it.isFile }
    var bytes = 0L
    var count = 0
    /**
     * One pass adds up both totals. For example, two files of 3 000 000 and 5 000 000 bytes give
     * waitingBytes 8 000 000 and waitingPhotos 2.
     */
    copies.forEach { bytes += it.length(); count++ }
    return ControllerStorage(
        waitingBytes = bytes,
        waitingPhotos = count,
        freeBytes = filesDir.usableSpace
    )
}

/** The After a flight card: the flight-end notice. */
@Composable
private fun ColumnScope.AfterFlightContent(settings: AppSettings, context: Context, flightEndNotice: MutableState<Boolean>) {
    // The shared state is passed through, so the switch inside edits the same value the screen
    // created on entry.
    FlightEndNoticeSwitch(settings, context, flightEndNotice)
}
