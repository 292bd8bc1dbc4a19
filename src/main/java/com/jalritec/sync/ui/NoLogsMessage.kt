/*
 * Explains why the log list is empty, choosing the text by whether file access is granted. Without
 * access it also offers a button that asks the hosting MainActivity to request it.
 */
package com.jalritec.sync.ui

import androidx.compose.material3.Button
import androidx.compose.ui.platform.LocalContext
import com.jalritec.sync.MainActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.NoLogsMessage(hasPermission: Boolean) {
    val message =
        if (hasPermission) {
            "No flight logs on this controller yet. A log appears here after a flight with a DJI flight app such as " +
                "DJI Fly or DJI Pilot 2."
        } else {
            "The app has no access to files on this controller, so it cannot see the flight logs."
        }

    Text(
        text = message,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp,
    )
    // The way to the system screen that grants file access.
    val activity = LocalContext.current as? MainActivity
    // The cast gives null under any context that isn't a MainActivity, and then only the text
    // shows.
    if (!hasPermission && activity != null) {
        Button(onClick = { activity.requestPermission() }) { Text("Allow file access") }
    }
}
