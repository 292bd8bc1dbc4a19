/*
 * Listens to the shared session event stream and, on expiry, shows a toast and sends the user to
 * the login route.
 */
package com.jalritec.sync

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavHostController
import com.jalritec.sync.auth.AuthStateManager
import com.jalritec.sync.auth.SessionEvent

internal suspend fun collectSessionEvents(context: Context, navController: NavHostController) {
    AuthStateManager.sessionEvents.collect { event ->
        when (event) {
            is SessionEvent.SessionExpired -> {
                Toast.makeText(context, "Session expired. Please log in again.", Toast.LENGTH_LONG).show()
                navController.navigate("login") {
                    // popUpTo(0) inclusive empties the whole back stack, so Back cannot return to
                    // signed-in screens.
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }
}
