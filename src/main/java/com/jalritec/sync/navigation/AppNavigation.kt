/*
 * Declares the app's navigation graph, mapping each route string to a screen and handing the
 * caller's workspace, permission flag and callbacks down to the screens that take them. Each
 * screen receives the shared navController, so moves between screens go through this graph.
 */
package com.jalritec.sync.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.settings.ThemeMode
import com.jalritec.sync.ui.FlightLogsScreen
import com.jalritec.sync.ui.FlightsScreen
import com.jalritec.sync.ui.HelpScreen
import com.jalritec.sync.ui.LoginScreen
import com.jalritec.sync.ui.SettingsScreen
import com.jalritec.sync.ui.WorkspaceMode
import com.jalritec.sync.ui.WorkspaceScreen

/** Root navigation graph. */
@Composable
fun AppNavigation(
    navController: NavHostController,
    startDestination: String,
    workspace: Workspace?,
    hasPermission: Boolean,
    onLogout: () -> Unit,
    onWorkspaceChanged: () -> Unit,
    onThemeChange: (ThemeMode) -> Unit
) {
    // startDestination must equal one of the route patterns declared below.
    NavHost(navController = navController, startDestination = startDestination) {
        composable("login") { LoginScreen(navController) }
        composable("workspace/{mode}") { entry ->
            val mode = entry.arguments?.getString("mode") ?: WorkspaceMode.APP_START
            WorkspaceScreen(navController, mode, onWorkspaceChanged)
        }
        // The flights and logs screens receive the same workspace, permission flag and logout
        // callback.
        composable("flights") { FlightsScreen(navController, workspace, hasPermission, onLogout) }
        composable("logs") { FlightLogsScreen(navController, workspace, hasPermission, onLogout) }
        composable("settings") { SettingsScreen(navController, workspace, onThemeChange, onLogout) }
        composable("help") { HelpScreen(navController, workspace, onLogout) }
    }
}
