/*
 * Fixed, fully opaque colours (alpha FF in each 0xAARRGGBB value) for the theme. They cover a
 * light and a dark neutral ramp, a blue accent with a lighter shade and a focus ring, two grays,
 * and error, success and warning colours with lighter and darker variants.
 */
package com.jalritec.sync.ui.theme

import androidx.compose.ui.graphics.Color

// Control Room — light
val ControlRoom100 = Color(0xFFFFFFF6)
val ControlRoom200 = Color(0xFFEFEDE2)
val ControlRoom300 = Color(0xFFC7C5BA)
/**
 * The suffix numbers do not order these shades by brightness: 400 is lighter than 300.
 */
val ControlRoom400 = Color(0xFFDBD9CE)

// Night Ops — dark
val NightOps100 = Color(0xFF00000C)
val NightOps200 = Color(0xFF0B1320)
val NightOps300 = Color(0xFF1F2734)
val NightOps400 = Color(0xFF333B48)

// Live Signal — the accent
val LiveSignal = Color(0xFF1B4996)
val LiveSignal200 = Color(0xFF5F93E9)
val LiveSignalRing = Color(0xFF73A7FD)   // focus ring

val NeutralGray = Color(0xFF7C7F81)
val LightGray = Color(0xFFC1C2BB)


// Semantic colors
val ErrorRed = Color(0xFFEE4444)
val ErrorRedDark = Color(0xFF7F1D1D)
val SuccessGreen = Color(0xFF4CAF50)
val SuccessGreenLight = Color(0xFFE8F5E9)
val SuccessGreenDark = Color(0xFF2E7D32)
val SuccessGreenDarkBg = Color(0xFF1B5E20)
val SuccessGreenDarkFg = Color(0xFFC8E6C9)
val WarningOrange = Color(0xFFF57C00)
val WarningOrangeLight = Color(0xFFFFF9C4)
val WarningOrangeDark = Color(0xFFE65100)
/**
 * This holds the same value as WarningOrangeDark.
 */
val WarningOrangeDarkBg = Color(0xFFE65100)
val WarningOrangeDarkFg = Color(0xFFFFE0B2)
