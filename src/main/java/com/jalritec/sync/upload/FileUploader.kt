/*
 * Uploads flight log files by gzip-compressing each one, asking the authenticated API for a
 * presigned URL, and PUTting the compressed bytes to that URL with a separate HTTP client. A
 * successful upload is recorded in a tracker keyed by workspace. uploadFiles filters a batch and
 * runs each remaining log through uploadFile one after another. uploadFile reports failures as
 * UploadResult.Error instead of throwing, except for a blank workspace ID. Each failure is
 * classified into an ErrorType from its HTTP code or exception class.
 */
package com.jalritec.sync.upload

import android.content.Context
import android.util.Log
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.network.ApiService
import com.jalritec.sync.network.RetrofitInstance
import com.posthog.PostHog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

private const val TAG = "JalriTec_Uploader"

class FileUploader(
    private val context: Context
) {
    /**
     * Used only for the presigned-URL request. The upload itself goes through s3Client, so the
     * API's auth setup is not sent to the storage URL.
     */
    private val apiService: ApiService = RetrofitInstance.getAuthenticatedApiService(context)
    private val tracker = UploadedFilesTracker(context)
    
    // S3 client without auth headers
    private val s3Client = okhttp3.OkHttpClient.Builder()
        .build()
    
    /**
     * Validates that workspace ID is present.
     * Throws IllegalArgumentException if workspace ID is blank.
     */
    private fun requireValidWorkspaceId(workspaceId: String) {
        // isBlank rejects both "" and whitespace-only IDs such as "  ".
        if (workspaceId.isBlank()) {
            throw IllegalArgumentException(
                "Workspace ID is required and cannot be blank. " +
                "Cannot upload files without valid workspace ID."
            )
        }
    }
    
    /**
     * Runs compress, presign, PUT, then cleanup. The temp file is deleted on every path after
     * compression. onProgress is called at most once, with (size, size), and only after a
     * successful PUT.
     */
    suspend fun uploadFile(
        flightLog: DJILogScanner.FlightLog,
        workspaceId: String,
        onProgress: (Long, Long) -> Unit = { _, _ -> }
    ): UploadResult = withContext(Dispatchers.IO) {
        // Validate workspace ID at upload time
        requireValidWorkspaceId(workspaceId)

        // Declared outside the try so the catch block can delete a temp file created before an
        // exception.
        var compressedFile: File? = null
        try {
            val file = File(flightLog.path)
            
            // Validate file is not empty
            if (file.length() == 0L) {
                // Returns before any compression, so there is no temp file to delete and no
                // analytics event is sent.
                return@withContext UploadResult.Error(
                    message = "File is empty",
                    errorType = ErrorType.CLIENT
                )
            }
            
            // Step 1: Compress file
            compressedFile = FileCompressor.compressFile(file, context)
            
            // Step 2: Get presigned URL from API
            val presignedUrlResponse = apiService.getPresignedUrl(
                uploadType = "android_flight",
                fileFormat = "gz",
                fileName = flightLog.name
            )
            
            // A 2xx response with a null body also fails here. For example, a 200 with no body
            // goes to categorizeHttpError(200), which gives UNKNOWN.
            if (!presignedUrlResponse.isSuccessful || presignedUrlResponse.body() == null) {
                val errorMessage = "Failed to get presigned URL: ${presignedUrlResponse.code()}"
                val errorType = categorizeHttpError(presignedUrlResponse.code())
                
                Log.e(TAG, errorMessage)
                compressedFile.delete()
                
                PostHog.capture(
                    event = "file_upload_failed",
                    properties = mapOf(
                        "file_name" to flightLog.name,
                        "file_size_bytes" to file.length(),
                        "error_type" to errorType.name,
                        "error_message" to errorMessage,
                        "http_code" to presignedUrlResponse.code(),
                        "stage" to "presigned_url_request"
                    )
                )
                
                return@withContext UploadResult.Error(
                    message = errorMessage,
                    errorType = errorType
                )
            }
            
            // The null check above ensures the body is present at this point.
            val uploadData = presignedUrlResponse.body()!!.data
            
            // Step 3: Upload compressed file to S3
            val uploadSuccess = uploadToS3(compressedFile, uploadData.presignedUrl, onProgress)
            
            // Read the size before the compressed file is removed
            val compressedSize = compressedFile.length()
            
            // Step 4: Cleanup
            compressedFile.delete()
            
            // The original file is marked, not the compressed one, so later batches for this
            // workspace filter it out.
            if (uploadSuccess) {
                tracker.markAsUploaded(file, workspaceId)
                
                // Track successful upload
                PostHog.capture(
                    event = "file_upload_success",
                    properties = mapOf(
                        "file_id" to uploadData.fileId,
                        "file_name" to flightLog.name,
                        "file_size_bytes" to file.length(),
                        "file_path" to file.absolutePath,
                        "file_age_ms" to (System.currentTimeMillis() - file.lastModified()),
                        "compressed_size_bytes" to compressedSize,
                        "upload_type" to "android_flight"
                    )
                )
                
                UploadResult.Success(uploadData.fileId)
            } else {
                Log.e(TAG, "S3 upload failed")
                
                PostHog.capture(
                    event = "file_upload_failed",
                    properties = mapOf(
                        "file_name" to flightLog.name,
                        "file_size_bytes" to file.length(),
                        "error_type" to ErrorType.SERVER.name,
                        "error_message" to "S3 upload failed",
                        "stage" to "s3_upload"
                    )
                )
                
                // Every storage failure is reported as SERVER. uploadToS3 returns only a Boolean,
                // so its status code and exception type are lost.
                UploadResult.Error("S3 upload failed", errorType = ErrorType.SERVER)
            }
        } catch (e: Exception) {
            // Also catches exceptions thrown by compressFile and getPresignedUrl. compressedFile
            // stays null if compression itself threw.
            Log.e(TAG, "Upload failed: ${flightLog.name}", e)
            compressedFile?.delete()
            
            val errorType = categorizeException(e)
            
            PostHog.capture(
                event = "file_upload_failed",
                properties = mapOf(
                    "file_name" to flightLog.name,
                    "error_type" to errorType.name,
                    "error_message" to (e.message ?: "Unknown error"),
                    "exception_class" to e.javaClass.simpleName,
                    "stage" to "exception"
                )
            )
            
            UploadResult.Error(e.message ?: "Unknown error", e, errorType)
        }
    }
    
    /**
     * Examples: 401 or 403 gives AUTH, 404 gives CLIENT, 503 gives SERVER, and 302 or 200 gives
     * UNKNOWN.
     */
    private fun categorizeHttpError(code: Int): ErrorType = when (code) {
        in 400..499 -> when (code) {
            401, 403 -> ErrorType.AUTH
            else -> ErrorType.CLIENT
        }
        in 500..599 -> ErrorType.SERVER
        else -> ErrorType.UNKNOWN
    }
    
    /**
     * The first three cases are subclasses of IOException, so any IOException maps to NETWORK.
     * Among other exceptions, a message such as "Unauthorized" contains "auth" ignoring case and
     * maps to AUTH.
     */
    private fun categorizeException(e: Exception): ErrorType = when (e) {
        is java.net.UnknownHostException -> ErrorType.NETWORK
        is java.net.SocketTimeoutException -> ErrorType.NETWORK
        is java.net.ConnectException -> ErrorType.NETWORK
        is java.io.IOException -> ErrorType.NETWORK
        else -> {
            if (e.message?.contains("auth", ignoreCase = true) == true) {
                ErrorType.AUTH
            } else {
                ErrorType.UNKNOWN
            }
        }
    }
    
    private suspend fun uploadToS3(
        file: File,
        presignedUrl: String,
        onProgress: (Long, Long) -> Unit
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // The body is read from the file when the request is sent, so the file must still
            // exist until execute returns.
            val requestBody = file.asRequestBody("application/gzip".toMediaType())
            
            val request = Request.Builder()
                .url(presignedUrl)
                .put(requestBody)
                .build()
            
            // execute() blocks the thread, which is why this runs on Dispatchers.IO.
            val response = s3Client.newCall(request).execute()
            
            // Report progress - for simple implementation, we don't track chunks
            val success = response.isSuccessful
            if (success) {
                // No partial progress is reported, so callers see the count jump straight to the
                // full size.
                onProgress(file.length(), file.length())
            } else {
                Log.e(TAG, "S3 upload failed: ${response.code} - ${response.message}")
            }
            // Closing the response releases its connection. This line is reached only when execute
            // returned normally.
            response.close()
            success
        } catch (e: Exception) {
            Log.e(TAG, "S3 upload exception", e)
            // Exceptions are logged and turned into false, so the caller cannot tell a network
            // error from a rejected PUT.
            false
        }
    }

    /**
     * Uploads a batch sequentially and reports totals through onComplete. onFileProgress receives
     * a 1-based index, the count of files that will actually be uploaded, and the log name.
     */
    suspend fun uploadFiles(
        logs: List<DJILogScanner.FlightLog>,
        workspaceId: String,
        onFileProgress: (Int, Int, String) -> Unit,
        onComplete: (success: Int, errors: Int, skipped: Int) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Validate workspace ID at batch operation start
        // This ensures we fail fast before processing any files
        requireValidWorkspaceId(workspaceId)
        
        // Files dropped by either filter count as skipped.
        val newFiles = tracker.filterNewFiles(logs, workspaceId)
        // Logs must pass both the tracker filter and the readiness filter to be uploaded.
        val uploadableFiles = UploadReadiness.filterReady(newFiles)
        val totalFiles = uploadableFiles.size
        // Example: 10 logs, 3 already uploaded for this workspace and 2 not ready gives totalFiles
        // 5 and skippedCount 5.
        val skippedCount = logs.size - totalFiles
        var successCount = 0
        var errorCount = 0
        
        // Files are awaited one at a time, so one slow upload delays the rest of the batch.
        uploadableFiles.forEachIndexed { index, log ->
            onFileProgress(index + 1, totalFiles, log.name)
            
            // The workspace ID was already validated above, so this call returns a result instead
            // of throwing for that reason. The per-byte progress callback is left as its default
            // no-op.
            val result = uploadFile(log, workspaceId)
            if (result is UploadResult.Success) {
                successCount++
            } else if (result is UploadResult.Error) {
                errorCount++
            }
        }
        
        // Invoked on the IO dispatcher's thread, so callers that touch UI must switch threads
        // themselves.
        onComplete(successCount, errorCount, skippedCount)
    }
}
