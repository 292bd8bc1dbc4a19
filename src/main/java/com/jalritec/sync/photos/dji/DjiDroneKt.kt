package com.jalritec.sync.photos.dji

/**
 * File-private, so it does not clash with the TAG in DjiSdkKt.
 */
private const val TAG = "JalriTec_DjiDrone"
