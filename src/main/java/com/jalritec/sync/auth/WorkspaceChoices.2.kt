package com.jalritec.sync.auth

/**
 * Log tag private to this file, so other files cannot reference it.
 */
private const val TAG = "JalriTec_Workspaces"
