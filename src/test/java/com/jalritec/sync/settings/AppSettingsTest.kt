package com.jalritec.sync.settings

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun chosenThemeIsKeptAcrossInstances() {
        assertEquals(ThemeMode.SYSTEM, AppSettings(context).getThemeMode())
        AppSettings(context).setThemeMode(ThemeMode.DARK)
        assertEquals(ThemeMode.DARK, AppSettings(context).getThemeMode())
    }

    @Test
    fun unknownStoredThemeFallsBackToSystem() {
        assertEquals(ThemeMode.SYSTEM, ThemeMode.fromString("dark"))
        assertEquals(ThemeMode.LIGHT, ThemeMode.fromString("LIGHT"))
    }
}
