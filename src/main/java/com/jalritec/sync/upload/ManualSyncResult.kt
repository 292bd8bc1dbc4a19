package com.jalritec.sync.upload

/**
 * Manual sync result
 */
data class ManualSyncResult(
    val totalFiles: Int,
    val newFiles: Int,
    val uploadedFiles: Int,
    val failedFiles: Int,
    val skippedFiles: Int
)
