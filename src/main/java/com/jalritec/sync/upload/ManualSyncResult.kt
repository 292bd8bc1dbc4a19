package com.jalritec.sync.upload

/**
 * Manual sync result
 */
data class ManualSyncResult(
    val totalScanned: Int,
    val newFiles: Int,
    val uploaded: Int,
    val failed: Int,
    val alreadyUploaded: Int
)
