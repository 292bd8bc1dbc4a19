package com.jalritec.sync.photos.dji

/**
 * Same value as the literal used in DjiSdk's Log calls.
 */
private const val TAG = "JalriTec_Dji"
