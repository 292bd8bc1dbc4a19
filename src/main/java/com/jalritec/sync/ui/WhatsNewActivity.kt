/*
 * Shows the notes of the cached update in a scrollable column with a close button, themed by the
 * stored theme setting. It reads the update cache once at creation and does no network work, so it
 * shows whatever the last UpdateChecker.refresh saved.
 */
package com.jalritec.sync.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.settings.ThemeMode
import com.jalritec.sync.ui.theme.DroneLogViewerTheme
import com.jalritec.sync.update.UpdateChecker

/** The release notes of the available update. */
class WhatsNewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when nothing is cached or the cached release is not newer than this build; the
        // texts below then fall back.
        val update = UpdateChecker.available(this)
        val theme = AppSettings.getInstance(this).getThemeMode()
        setContent {
            // && binds before ||, so this reads as DARK, or SYSTEM while the system is dark. Any
            // other mode is light.
            DroneLogViewerTheme(darkTheme = theme == ThemeMode.DARK || theme == ThemeMode.SYSTEM && isSystemInDarkTheme()) {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Scrolling keeps long notes and the close button reachable.
                    Column(
                        Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text("What's new in ${update?.name ?: "the update"}", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        Text(update?.notes ?: "There is no update to read about.", fontSize = 15.sp)
                        Button(onClick = { finish() }) { Text("Close") }
                    }
                }
            }
        }
    }
}
