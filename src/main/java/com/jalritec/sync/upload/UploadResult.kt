package com.jalritec.sync.upload

/**
 * Represents the result of an upload operation
 */
sealed class UploadResult {
    /**
     * Upload completed successfully
     */
    data class Success(
        val fileId: String
    ) : UploadResult()

    /**
     * Upload failed with an error
     */
    data class Error(
        val message: String,
        val exception: Exception? = null,
        val errorType: ErrorType = ErrorType.UNKNOWN
    ) : UploadResult()

    /**
     * Upload is in progress with progress information
     */
    data class Progress(
        val bytesUploaded: Long,
        val totalBytes: Long
    ) : UploadResult()
}
