package com.jalritec.sync.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.auth.WorkspaceChoice
import com.jalritec.sync.auth.WorkspaceChoices
import com.jalritec.sync.settings.AppSettings

/**
 * Picks the workspace the app works against.
 *
 * The list is shown when the account holds more than one workspace. With none, or with exactly
 * one outside a switch, there is nothing to choose and it goes straight on to Flights.
 */
@Composable
fun WorkspaceScreen(
    navController: NavHostController,
    /**
     * Why the chooser opened: "start" on first use, where a single workspace is chosen without
     * asking, or "switch", which always shows the list and lets the pilot go back.
     */
    mode: String,
    /** Called once the workspace is set, before going on to Flights. */
    onWorkspaceChanged: () -> Unit,
) {
    val context = LocalContext.current
    // Built once and kept across recompositions.
    val tokens = remember { TokenManager(context) }
    // Read once when the screen opens, so the "Current" badge marks the workspace held before this
    // visit, not one picked during it.
    val current = remember { tokens.getWorkspaceId() }

    // The workspaces the account can see, or null while the list is loading.
    var choices by remember { mutableStateOf<List<WorkspaceChoice>?>(null) }
    // True when the list could not be loaded.
    var failed by remember { mutableStateOf(false) }
    // Bumped to retry the load after a failure.
    var attempt by remember { mutableStateOf(0) }

    // Keyed on attempt, so each Retry runs the load again. Clearing failed and choices first
    // brings back the spinner instead of the old error while it reloads.
    LaunchedEffect(attempt) {
        failed = false
        choices = null
        val loaded = WorkspaceChoices.load(context)
        // The null checks must come before isEmpty and size, which need a loaded list. An empty
        // list goes to Flights even when switching.
        when {
            // On first use a failed load does not block; carry on to Flights.
            loaded == null && mode == WorkspaceMode.APP_START -> openFlights(navController)
            // Otherwise a failed load says so and lets the pilot try again.
            loaded == null -> failed = true
            loaded.isEmpty() -> openFlights(navController)
            // A single workspace is chosen automatically unless switching, so there is nothing to ask.
            loaded.size == 1 && mode != WorkspaceMode.SWITCH ->
                choose(tokens, context, onWorkspaceChanged, navController, loaded.first(), 1)
            else -> choices = loaded
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            when {
                failed -> Column(
                    modifier = Modifier.widthIn(max = 560.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Text(
                        "Your workspaces could not be loaded",
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Check the connection of this controller and try again.",
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Changing attempt restarts the load above.
                        Button(onClick = { attempt++ }) { Text("Retry") }
                        // Cancel only appears when switching. On first use nothing lies behind
                        // this screen, so the pilot can only retry.
                        if (mode == WorkspaceMode.SWITCH) {
                            OutlinedButton(onClick = { navController.popBackStack() }) {
                                Text("Cancel")
                            }
                        }
                    }
                }
                choices == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(12.dp))
                    Text("Loading your workspaces", fontSize = 15.sp)
                }
                else -> {
                    // The failed and null branches above come first, so choices holds a list here.
                    val list = choices!!
                    Column(
                        modifier = Modifier.widthIn(max = 560.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text(
                            "Choose a workspace",
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "Your account is in more than one workspace. Photos and flight logs " +
                                "from this controller go to the one you choose. You can switch " +
                                "later from your name at the bottom left.",
                            fontSize = 14.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Capping the height makes a long list scroll inside this box, so the
                        // Cancel button below stays on screen.
                        LazyColumn(
                            modifier = Modifier.heightIn(max = 420.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Rows are keyed by id so each keeps its identity when the list
                            // changes. The number of workspaces goes with the choice, as for an
                            // automatic single choice, which passes 1.
                            items(list, key = { it.id }) { choice ->
                                WorkspaceRow(
                                    choice = choice,
                                    isCurrent = choice.id == current,
                                    onClick = {
                                        choose(
                                            tokens, context, onWorkspaceChanged,
                                            navController, choice, list.size,
                                        )
                                    },
                                )
                            }
                        }
                        // Returns to the screen that opened the switch, leaving the stored
                        // workspace unchanged.
                        if (mode == WorkspaceMode.SWITCH) {
                            OutlinedButton(onClick = { navController.popBackStack() }) {
                                Text("Cancel")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Opens Flights, clearing the whole back stack. */
private fun openFlights(navController: NavHostController) {
    navController.navigate("flights") {
        // Popping everything, including the start destination, means Back from Flights leaves
        // instead of returning to this chooser.
        popUpTo(0) { inclusive = true }
    }
}

/**
 * Records the chosen workspace and carries on to Flights.
 *
 * @param workspaceCount the number of workspaces, passed on to [TokenManager.chooseWorkspace] with the choice.
 */
private fun choose(
    tokens: TokenManager, context: Context,
    onWorkspaceChanged: () -> Unit, navController: NavHostController,
    choice: WorkspaceChoice, workspaceCount: Int,
) {
    // The choice is stored before auto-upload and the callback run, and navigation comes last,
    // after every update.
    tokens.chooseWorkspace(choice.id, workspaceCount)
    // Auto-upload follows the chosen workspace.
    AppSettings.getInstance(context).autoUploadFrom(choice.id)
    onWorkspaceChanged()
    openFlights(navController)
}

/**
 * A workspace offered by the picker, showing its role and, where it applies, that it is the
 * current or default one.
 */
@Composable
private fun WorkspaceRow(choice: WorkspaceChoice, isCurrent: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the name all the width the badge leaves, so a long name is cut to
            // one line and the badge stays at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    choice.name,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A role with no label shows no second line.
                WorkspaceChoices.roleLabel(choice.role)?.let { role ->
                    Text(
                        role,
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The current workspace is marked first, else which one is the account default.
            val status = when {
                isCurrent -> "Current"
                choice.isDefault -> "Default"
                else -> null
            }
            status?.let { label ->
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.16f),
                ) {
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
