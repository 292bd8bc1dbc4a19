/*
 * Acts as the app's single activity. It chooses the first route from the login and workspace flags
 * in TokenManager, starts a workspace fetch when logged in, and builds the themed Compose tree
 * with a nav controller. Three effects keep login state, workspace redirects and session expiry in
 * step with navigation. Storage permission is re-read on every create and resume into Compose
 * state. Foreground and background changes are reported to FlightEndWatcher from onResume and
 * onPause.
 */
package com.jalritec.sync

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.flightlogs.FlightEndWatcher
import com.jalritec.sync.network.RetrofitInstance
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.settings.ThemeMode
import com.jalritec.sync.ui.WorkspaceMode
import com.jalritec.sync.ui.theme.DroneLogViewerTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * Snapshot state, so composables reading it recompose whenever checkPermission or the legacy
     * launcher changes it.
     */
    internal var hasPermission by mutableStateOf(false)
        private set
    /**
     * Stays null until fetchWorkspaceData succeeds; a failed fetch leaves the previous value.
     */
    internal var workspace by mutableStateOf<Workspace?>(null)
    private var errorMessage by mutableStateOf<String?>(null)

    private val legacyPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            hasPermission = isGranted
            // Only the pre-Android-11 prompt reaches this callback; the all-files settings screen
            // returns no result here.
            if (!isGranted) errorMessage = "Storage permission denied"
        }

    /**
     * Launchers are created as field initializers because registerForActivityResult must run
     * before the activity is started.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result is ignored */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check permission
        checkPermission()

        // Decide where to start based on login + workspace state
        val tokenManager = TokenManager(this)
        val isLoggedIn = tokenManager.isLoggedIn
        // Example: logged in but no workspace chosen gives the workspace route in APP_START mode;
        // logged out always gives "login".
        val startDestination = when {
            !isLoggedIn -> "login"
            !tokenManager.isWorkspaceChosen -> "workspace/${WorkspaceMode.APP_START}"
            else -> "flights"
        }

        // If logged in, fetch workspace data from API
        if (isLoggedIn) {
            // The result reaches workspace asynchronously, so the first frames may still see null.
            fetchWorkspaceData(tokenManager)
            // Ask for POST_NOTIFICATIONS on Android 13+, only on first creation.
            if (savedInstanceState == null) askForNotifications()
        }

        setContent {
            val appSettings = remember { AppSettings.getInstance(this) }
            // Mutable state handed to MainNavigation, so a theme change made there recomposes with
            // the new colours at once.
            val currentTheme = remember { mutableStateOf(appSettings.getThemeMode()) }

            val isDarkMode = when (currentTheme.value) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                // SYSTEM follows the device dark setting and updates when it changes.
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }

            DroneLogViewerTheme(darkTheme = isDarkMode) {
                Surface(modifier = Modifier) {
                    val context = LocalContext.current
                    val navController = rememberNavController()
                    val tokenManagerCompose = remember { TokenManager(this@MainActivity) }
                    // Seeded once, then refreshed by syncLoginState on each destination change so
                    // logins and logouts are picked up.
                    val loggedInState = remember { mutableStateOf(tokenManagerCompose.isLoggedIn) }
                    val currentDestination = navController.currentBackStackEntryAsState().value

                    // Refresh the login flag whenever the destination changes
                    LaunchedEffect(currentDestination) {
                        syncLoginState(tokenManagerCompose, loggedInState)
                    }
                    // Keyed on route and login flag: a change cancels the running 15-second
                    // polling loop and starts a fresh check.
                    LaunchedEffect(currentDestination, loggedInState.value) {
                        redirectToWorkspaceStart(
                            currentDestination,
                            tokenManagerCompose,
                            this@MainActivity,
                            navController,
                            loggedInState
                        )
                    }
                    // Keyed on Unit, so a single collector runs for as long as this content stays
                    // composed.
                    LaunchedEffect(Unit) {
                        collectSessionEvents(context, navController)
                    }

                    MainNavigation(this@MainActivity, navController, startDestination, currentTheme)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-check permission when returning to app (after granting in system settings)
        checkPermission()
        // Tell the flight-end watcher that the app is in the foreground.
        FlightEndWatcher.appOpened(this)
    }

    override fun onPause() {
        // Reported before super.onPause so the watcher learns of the hide first.
        FlightEndWatcher.appHidden()
        super.onPause()
    }

    /** One-shot prompt for POST_NOTIFICATIONS (Android 13+). Silent if already granted. */
    private fun askForNotifications() {
        // Below Android 13 notifications need no runtime grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun checkPermission() {
        // Android 11 and later check all-files access rather than READ_EXTERNAL_STORAGE.
        hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    internal fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // Opens this app's own all-files access page, identified by the package URI.
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            } catch (e: Exception) {
                // Fallback when the per-app page cannot be opened: the general list, where the
                // user must find the app.
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivity(intent)
            }
        } else {
            // The answer arrives in legacyPermissionLauncher's callback, which updates
            // hasPermission.
            legacyPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Fetches the workspace from the API on a background thread and stores it in the
     * `workspace` state. Failures are only logged.
     */
    internal fun fetchWorkspaceData(tokenManager: TokenManager) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    val api = RetrofitInstance.getAuthenticatedApiService(this@MainActivity)
                    val response = api.getWorkspace()

                    if (response.isSuccessful && response.body() != null) {
                        val apiWorkspace = response.body()!!

                        // Compose state is written back on the main thread.
                        withContext(Dispatchers.Main) {
                            workspace = apiWorkspace
                        }
                    } else {
                        // A non-2xx response or empty body logs the HTTP code and leaves workspace
                        // unchanged.
                        Log.w("JalriTec_Main", "Failed to fetch workspace from API: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                // Network and parsing exceptions thrown inside the IO block end up here.
                Log.e("JalriTec_Main", "Exception fetching workspace from API", e)
            }
        }
    }
}
