package com.jalritec.sync.ui

/**
 * How the workspace is reached.
 *
 *  - [SWITCH]: when switching workspace.
 *  - [AFTER_SIGN_IN]: straight after signing in.
 *  - [APP_START]: when the app is opened.
 */
object WorkspaceMode {
    const val SWITCH = "switch"
    /**
     * The strings differ from the names (AFTER_SIGN_IN is "login"), so compare against the
     * constants.
     */
    const val AFTER_SIGN_IN = "login"
    const val APP_START = "start"
}
