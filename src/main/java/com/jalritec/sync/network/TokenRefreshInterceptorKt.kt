package com.jalritec.sync.network

/**
 * Private top-level, so each file can declare its own TAG.
 */
private const val TAG = "JalriTec_RefreshInterceptor"
