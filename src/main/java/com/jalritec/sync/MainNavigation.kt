/*
 * Hosts the app's navigation graph and passes it callbacks that reach back into the activity for
 * signing out, reloading the workspace and switching the theme.
 */
package com.jalritec.sync

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.flightlogs.FlightEndWatcher
import com.jalritec.sync.navigation.AppNavigation
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.settings.ThemeMode

/** The app's screens with what they change in the activity: the session, the workspace, the theme. */
@Composable
internal fun MainNavigation(
    activity: MainActivity,
    navController: NavHostController,
    startDestination: String,
    currentTheme: MutableState<ThemeMode>,
) {
    // Logout clears the stored tokens first, then tells the sync engine and stops the flight
    // watcher, then opens login with popUpTo(0) inclusive, which empties the back stack so Back
    // cannot return to a signed-in screen. A workspace change refetches using a fresh
    // TokenManager.
    AppNavigation(
        navController = navController,
        startDestination = startDestination,
        workspace = activity.workspace,
        hasPermission = activity.hasPermission,
        onLogout = {
            TokenManager(activity).clearTokens()
            SyncEngine.accountChanged()
            FlightEndWatcher.stop(activity)
            navController.navigate("login") { popUpTo(0) { inclusive = true } }
        },
        onWorkspaceChanged = { activity.fetchWorkspaceData(TokenManager(activity)) },
        // The settings screen has saved the choice; the theme above follows this state.
        onThemeChange = { currentTheme.value = it },
    )
}
