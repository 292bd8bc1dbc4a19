package com.jalritec.sync.settings

/**
 * Represents the user's theme preference.
 */
enum class ThemeMode {
    LIGHT,
    DARK,
    SYSTEM;

    companion object {
        fun fromString(value: String): ThemeMode {
            // Exact, case-sensitive match on the enum name that setThemeMode stores; anything else
            // gives SYSTEM.
            return values().find { it.name == value } ?: SYSTEM
        }
    }

    /**
     * Gets a human-readable display name for the theme mode.
     */
    fun toDisplayString(): String {
        // Exhaustive when: a new constant won't compile until added here.
        return when (this) {
            LIGHT -> "Light"
            DARK -> "Dark"
            SYSTEM -> "System Default"
        }
    }

    /**
     * Gets a description of what this theme mode does.
     */
    fun toDescription(): String {
        return when (this) {
            LIGHT -> "Always use light theme"
            DARK -> "Always use dark theme"
            SYSTEM -> "Follow system settings"
        }
    }
}
