@file:JvmName("AppSettingsKt")

package com.jalritec.sync.settings

/**
 * Same name as the file opened in AppSettings.
 */
private const val PREFS_NAME = "app_settings"

private const val TAG = "JalriTec_Settings"
