/*
 * Checks that ThemeMode.fromString falls back to SYSTEM for a stored value that is not an exact
 * name, such as lower-case dark, while LIGHT maps to LIGHT.
 */
package com.jalritec.sync.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    @Test
    fun unknownStoredThemeFallsBackToSystem() {
        assertEquals(ThemeMode.SYSTEM, ThemeMode.fromString("dark"))
        assertEquals(ThemeMode.LIGHT, ThemeMode.fromString("LIGHT"))
    }
}
