package com.jalritec.sync.upload

private const val NOTIFICATION_CHANNEL_ID = "upload_channel"
private const val NOTIFICATION_ID = 1001

/**
 * File-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "JalriTec_UploadWorker"
