/*
 * Builds a 24 by 24 vector drone once, on first use. It draws four stroked rotor rings, then four
 * stroked arms, then a filled body. The body is drawn last so it covers the inner ends of the
 * arms.
 */
package com.jalritec.sync.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Rings of radius 3 around centres at 5 and 19 span 2 to 8 and 16 to 22. With half of the 1.6
 * stroke added, they span 1.2 to 22.8, which stays inside the 24 viewport.
 */
private const val ROTOR_RADIUS = 3f

// Rotors at the four corners
private val ROTOR_CENTRES = listOf(5f to 5f, 19f to 5f, 5f to 19f, 19f to 19f)

// Where each arm meets the body, in the same order as the rotors
private val ARM_ENDS = listOf(9.6f to 9.6f, 14.4f to 9.6f, 9.6f to 14.4f, 14.4f to 14.4f)

/** A simple drone glyph. */
val DroneIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "Drone", defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f
    ).apply {
        // Rotor rings
        path(stroke = SolidColor(Color.Black), strokeLineWidth = 1.6f) {
            for ((cx, cy) in ROTOR_CENTRES) {
                // Each ring is drawn as two half-circle arcs, because an arc whose end point
                // equals its start point draws nothing.
                moveTo(cx - ROTOR_RADIUS, cy)
                // From the ring's leftmost point, this arc moves 6 units right to its rightmost
                // point along one half of the circle.
                arcToRelative(
                    ROTOR_RADIUS, ROTOR_RADIUS, 0f, true, true, ROTOR_RADIUS * 2, 0f
                )
                // Moves 6 units back to the start along the other half, which completes the ring.
                arcToRelative(
                    ROTOR_RADIUS, ROTOR_RADIUS, 0f, true, true, -ROTOR_RADIUS * 2, 0f
                )
                close()
            }
        }
        // Arms joining each rotor to the body
        path(stroke = SolidColor(Color.Black), strokeLineWidth = 1.8f, strokeLineCap = StrokeCap.Round) {
            for (i in ROTOR_CENTRES.indices) {
                val (cx, cy) = ROTOR_CENTRES[i]
                moveTo(cx, cy)
                // ARM_ENDS must keep the same order as ROTOR_CENTRES. The ends at 9.6 and 14.4 sit
                // inside the body (8.5 to 15.5), so the body covers the inner end of each arm.
                lineTo(ARM_ENDS[i].first, ARM_ENDS[i].second)
            }
        }
        // Body
        path(fill = SolidColor(Color.Black)) {
            // The body is a 7 by 7 square with corners of radius 2, centred at 12,12. It spans 8.5
            // to 15.5 on both axes.
            moveTo(10.5f, 8.5f)
            // The path runs clockwise from the top edge. Each quarter arc of radius 2 joins a
            // straight edge that stops 2 units short of the corner, so the curves meet the edges
            // flush.
            horizontalLineTo(13.5f)
            arcTo(2f, 2f, 0f, false, true, 15.5f, 10.5f)
            verticalLineTo(13.5f)
            arcTo(2f, 2f, 0f, false, true, 13.5f, 15.5f)
            horizontalLineTo(10.5f)
            arcTo(2f, 2f, 0f, false, true, 8.5f, 13.5f)
            verticalLineTo(10.5f)
            arcTo(2f, 2f, 0f, false, true, 10.5f, 8.5f)
            close()
        }
    }.build()
}
