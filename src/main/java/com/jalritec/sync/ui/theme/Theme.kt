/*
 * Picks the light or dark Material colour scheme for the app and offers two status colours that
 * stay readable on whichever scheme is active.
 */
package com.jalritec.sync.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

private val LightColors = lightColorScheme(
    primary = LiveSignal,
    onPrimary = ControlRoom100,
    primaryContainer = LiveSignal200.copy(alpha = 0.25f),
    background = ControlRoom100,
    surface = ControlRoom100,
    surfaceVariant = ControlRoom200,
    outline = ControlRoom300,
    error = ErrorRed,
)

private val DarkColors = darkColorScheme(
    primary = LiveSignal200,
    onPrimary = NightOps100,
    primaryContainer = LiveSignal,
    background = NightOps100,
    surface = NightOps200,
    surfaceVariant = NightOps300,
    outline = NightOps400,
    error = ErrorRed,
)

@Composable
fun DroneLogViewerTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}

/**
 * Judged from the active background's luminance rather than from a passed flag, so it follows
 * whatever scheme the nearest MaterialTheme provides. A luminance below 0.5 counts as dark.
 */
private val isDark: Boolean
    @Composable get() = MaterialTheme.colorScheme.background.luminance() < 0.5f

/** Green for what went well, readable on the current theme. */
val successGreen: Color
    /**
     * The plain constant is used on dark backgrounds and the Dark-suffixed one on light
     * backgrounds; warningOrange follows the same rule.
     */
    @Composable get() = if (isDark) SuccessGreen else SuccessGreenDark

/** Orange for what needs a look, readable on the current theme. */
val warningOrange: Color
    @Composable get() = if (isDark) WarningOrange else WarningOrangeDark
