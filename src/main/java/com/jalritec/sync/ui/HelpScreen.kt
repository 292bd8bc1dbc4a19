/*
 * Shows the help page beside a collapsible sidebar and loads the signed-in user for the sidebar in
 * the background. loadUser makes its network call on the caller's dispatcher and switches to Main
 * only to write the state. HelpScreen calls it on IO inside runCatching, so any failure just
 * leaves the user null and the page still renders.
 */
package com.jalritec.sync.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.jalritec.sync.data.model.Workspace
import android.content.Context
import androidx.compose.runtime.MutableState
import com.jalritec.sync.data.model.User
import com.jalritec.sync.network.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the user profile and publishes it on the main thread.
internal suspend fun loadUser(context: Context, user: MutableState<User?>) {
    // A failed response or an empty body leaves the current user value unchanged.
    val response = RetrofitInstance.getAuthenticatedApiService(context).getUserProfile()
    // body() is read twice. The check ensures the value written below is not null.
    if (response.isSuccessful && response.body() != null) {
        withContext(Dispatchers.Main) { user.value = response.body() }
    }
}

/** Help: the drone check, with the state of the DJI part of the app. */
@Composable
fun HelpScreen(navController: NavController, workspace: Workspace?, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Kept as a plain MutableState rather than a delegated var, because loadUser takes the state
    // object itself and writes into it.
    val user = remember { mutableStateOf<User?>(null) }
    // The sidebar starts shown. Collapsing it brings up the menu button beside the title.
    var sidebarVisible by remember { mutableStateOf(true) }

    // Runs once each time the screen enters composition. runCatching swallows any exception from
    // the call, so the sidebar simply has no user.
    LaunchedEffect(Unit) {
        runCatching { withContext(Dispatchers.IO) { loadUser(context, user) } }
    }

    Row(Modifier.fillMaxSize()) {
        AnimatedVisibility(visible = sidebarVisible) {
            // A tap on the help entry itself is ignored, so the current screen is not pushed onto
            // the stack again.
            Sidebar(
                workspace = workspace,
                user = user.value,
                currentRoute = "help",
                onLogout = onLogout,
                onNavigate = { route -> if (route != "help") navController.navigate(route) },
                onCollapse = { sidebarVisible = false }
            )
        }
        // Width is capped at 1100 dp so content does not stretch across wide screens, and
        // verticalScroll lets the check card run past the screen height.
        Column(
            Modifier
                .widthIn(max = 1100.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (!sidebarVisible) {
                    IconButton(onClick = { sidebarVisible = true }) { Icon(sidebarToggleIcon(), contentDescription = "Show menu") }
                }
                Text("Help", fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            DroneCheckCard()
        }
    }
}
