/*
 * Draws the app's left menu and the Flight logs header that can bring the menu back. Sidebar turns
 * route strings into highlighted rows. Each SidebarItem compares a fixed route with currentRoute
 * and reports taps through onNavigate, while sign-out and hide go to their own callbacks. The
 * workspace switch row appears only when the stored account has more than one workspace.
 * HeaderSection shows its menu button only while the sidebar is hidden.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.User
import com.jalritec.sync.data.model.Workspace

/** The icon that shows the hidden sidebar again. */
fun sidebarToggleIcon(): ImageVector = Icons.Default.Menu

/**
 * The menu on the left: the workspace and the user, the four screens, the workspace switch when
 * the account has more than one, sign-out and hide.
 */
@Composable
fun Sidebar(
    workspace: Workspace?,
    user: User?,
    currentRoute: String,
    onLogout: () -> Unit,
    onNavigate: (String) -> Unit,
    onCollapse: () -> Unit,
) {
    val context = LocalContext.current
    // remember keeps the first answer for as long as Sidebar stays in composition. A workspace
    // count that changes while the menu is shown does not add or remove the switch row until the
    // menu is composed anew.
    val canSwitch = remember { TokenManager(context).workspaceCount() > 1 }
    Column(
        Modifier
            .width(240.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null or blank company name, or no workspace at all, falls back to the app name.
            Text(
                workspace?.companyName?.takeIf { it.isNotBlank() } ?: "JalriTec Sync",
                fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onCollapse) { Icon(Icons.Default.ChevronLeft, contentDescription = "Hide menu") }
        }
        Spacer(Modifier.size(8.dp))
        // Each row is highlighted only when currentRoute equals its route string exactly, so these
        // strings must match the routes the navigation uses.
        SidebarItem("Flights", DroneIcon, currentRoute == "flights") { onNavigate("flights") }
        SidebarItem("Flight logs", Icons.Default.Description, currentRoute == "logs") { onNavigate("logs") }
        SidebarItem("Settings", Icons.Default.Settings, currentRoute == "settings") { onNavigate("settings") }
        SidebarItem("Help", Icons.AutoMirrored.Filled.Help, currentRoute == "help") { onNavigate("help") }
        // The weighted spacer takes all free height, which pushes the user block and the last rows
        // to the bottom.
        Spacer(Modifier.weight(1f))
        user?.let {
            // Null names are dropped before joining, and the email stands in when nothing is left.
            // For example, firstName Ana with lastName null shows Ana, and both null shows the
            // email.
            Text(listOfNotNull(it.firstName, it.lastName).joinToString(" ").ifBlank { it.email }, fontWeight = FontWeight.Medium)
            Text(it.email, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (canSwitch) {
            // This row is never highlighted. Its route carries WorkspaceMode.SWITCH in its string
            // form after workspace/.
            SidebarItem("Switch workspace", Icons.Default.SwapHoriz, false) { onNavigate("workspace/${WorkspaceMode.SWITCH}") }
        }
        SidebarItem("Sign out", Icons.AutoMirrored.Filled.Logout, false, onLogout)
    }
}

/**
 * One menu row. Selection changes only the background tint and the label weight.
 */
@Composable
private fun SidebarItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description is set because the label next to the icon already names the row.
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, fontSize = 15.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/** The Flight logs title, with the button that shows the sidebar while it is hidden. */
@Composable
fun HeaderSection(sidebarVisible: Boolean, onShowSidebar: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (!sidebarVisible) {
            IconButton(onClick = onShowSidebar) { Icon(sidebarToggleIcon(), contentDescription = "Show menu") }
        }
        Text("Flight logs", fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
}
