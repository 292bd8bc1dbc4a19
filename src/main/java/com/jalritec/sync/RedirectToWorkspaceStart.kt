package com.jalritec.sync

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.auth.WorkspaceChoices
import com.jalritec.sync.ui.WorkspaceMode
import kotlinx.coroutines.delay

/**
 * While logged in outside the login and workspace screens and no workspace is chosen yet,
 * checks the saved workspace choices every 15 seconds and redirects to workspace/start
 * as soon as any are available.
 */
internal suspend fun redirectToWorkspaceStart(
    currentDestination: NavBackStackEntry?,
    tokenManager: TokenManager,
    context: Context,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean>
) {
    // No back-stack entry yet means there is no route to judge, so nothing happens.
    val route = currentDestination?.destination?.route ?: return
    // Login and every route starting with "workspace" are excluded, so the user is never pulled
    // out of those flows.
    if (!isLoggedIn.value || route == "login" || route.startsWith("workspace")) return

    while (true) {
        if (tokenManager.isWorkspaceChosen) return
        val savedData = WorkspaceChoices.load(context)
        if (savedData != null && savedData.isNotEmpty()) {
            // popUpTo(0) with inclusive clears the whole back stack, so Back cannot return to the
            // previous screen.
            navController.navigate("workspace/${WorkspaceMode.APP_START}") { popUpTo(0) { inclusive = true } }
            return
        }
        // The loop ends only through a return or cancellation by the caller. delay is where
        // cancellation takes effect.
        delay(15000) // periodic re-check
    }
}
