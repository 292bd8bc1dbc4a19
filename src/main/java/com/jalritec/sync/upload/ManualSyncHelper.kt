package com.jalritec.sync.upload

import android.content.Context
import android.util.Log
import com.jalritec.sync.DJILogScanner
import com.jalritec.sync.flightlogs.LogRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "JalriTec_ManualSync"

/**
 * Helper for manual sync operations triggered by the user
 */
class ManualSyncHelper(private val context: Context) {

    private val scanner = DJILogScanner()
    private val uploader = FileUploader(context)
    private val uploadedTracker = UploadedFilesTracker(context)
    private val failedTracker = FailedUploadsTracker(context)
    private val banTimeManager = BanTimeManager(context)

    /**
     * Perform manual sync - retry failed uploads and upload new files
     *
     * @param workspaceId The workspace ID for all uploads
     * @param onProgress Callback for progress updates (index, total, filename)
     * @return ManualSyncResult with counts
     */
    suspend fun performManualSync(
        workspaceId: String,
        onProgress: (index: Int, total: Int, filename: String) -> Unit = { _, _, _ -> }
    ): ManualSyncResult = withContext(Dispatchers.IO) {
        try {
            // Scan for all files
            val allFiles = scanner.scanForLogs()

            if (allFiles.isEmpty()) {
                return@withContext ManualSyncResult(
                    totalFiles = 0,
                    newFiles = 0,
                    uploadedFiles = 0,
                    failedFiles = 0,
                    skippedFiles = 0
                )
            }

            // Get new/unuploaded files
            val newFiles = uploadedTracker.filterNewFiles(allFiles, workspaceId)

            // Apply LogRules
            val rules = LogRules(context)
            // skippedFiles is measured against this list, so files later dropped for not being
            // ready count neither as skipped nor as new.
            val filteredNewFiles = rules.filter(newFiles, workspaceId)

            // Keep only files that are ready for upload
            val stableNewFiles = UploadReadiness.filterReady(filteredNewFiles)

            // Files excluded because they were already uploaded or rejected by the rules
            val skippedFiles = allFiles.size - filteredNewFiles.size

            // Get the list of new file paths to prioritize
            val newFilePaths = filteredNewFiles.map { it.path }.toSet()

            // Get all failed files ready for retry
            val failedFilesList = failedTracker.getAllAsFiles()
            // Only failed files whose path is also among the rule-filtered new files are retried
            // below; other entries stay in the failed tracker untouched.
            val readyFailedFiles = UploadReadiness.filterReadyFiles(failedFilesList)

            // Prioritize failed files that are also new files (by path match)
            val failedRetries = readyFailedFiles.filter { retryFile -> 
                retryFile.absolutePath in newFilePaths
            }
            
            // Total number of distinct files to upload
            val combinedFiles = (failedRetries.map { it.absolutePath } + stableNewFiles.map { it.path }).toSet()
            // Counts distinct paths, so a file that is both a failed retry and a stable new file
            // counts once. Example: 2 retries and 5 stable new files sharing 1 path give 6.
            val totalToUpload = combinedFiles.size
            
            var uploadedCount = 0
            var failedCount = 0
            
            // Upload failed retries first (prioritized)
            failedRetries.forEachIndexed { index, file ->
                onProgress(index + 1, totalToUpload, file.name)
                // Rebuilt from the file on disk with an empty extension and relative path; only name,
                // path, size and modification time come from the file.
                val flightLog = DJILogScanner.FlightLog(
                    name = file.name,
                    path = file.absolutePath,
                    size = file.length(),
                    extension = "",
                    lastModified = file.lastModified(),
                    relativePath = ""
                )
                val result = uploadFileWithRetries(flightLog, workspaceId)
                if (result) {
                    uploadedCount++
                    failedTracker.remove(file.absolutePath)
                } else {
                    failedCount++
                }
            }
            
            // Then upload remaining ready files (skip if already in failed retries)
            val failedRetryPaths = failedRetries.map { it.absolutePath }.toSet()
            // Files already handled as failed retries are skipped here, and progress numbering
            // continues after them so the index runs from 1 up to totalToUpload.
            stableNewFiles.filter { it.path !in failedRetryPaths }.forEachIndexed { index, file ->
                onProgress(failedRetries.size + index + 1, totalToUpload, file.name)
                val result = uploadFileWithRetries(file, workspaceId)
                if (result) {
                    uploadedCount++
                } else {
                    failedCount++
                }
            }

            return@withContext ManualSyncResult(
                totalFiles = allFiles.size,
                newFiles = stableNewFiles.size,
                uploadedFiles = uploadedCount,
                failedFiles = failedCount,
                skippedFiles = skippedFiles
            )
        } catch (e: Exception) {
            Log.e(TAG, "Manual sync failed", e)
            // Any exception yields the same all-zero result as an empty scan, and counts gathered
            // before it are discarded.
            return@withContext ManualSyncResult(
                totalFiles = 0,
                newFiles = 0,
                uploadedFiles = 0,
                failedFiles = 0,
                skippedFiles = 0
            )
        }
    }

    /**
     * Upload single file with retries
     */
    private suspend fun uploadFileWithRetries(
        file: DJILogScanner.FlightLog,
        workspaceId: String
    ): Boolean {
        val maxRetries = 3
        val retryDelayMs = 5000L

        // At most three attempts with a delay after each failed one but the last, so two delays,
        // at least 10 s before giving up, plus any ban waits.
        for (retryCount in 0 until maxRetries) {
            try {
                // Check ban time before uploading
                if (banTimeManager.isBanActive()) {
                    // A failed attempt sets the ban before its 5 s delay, so the next attempt may
                    // also wait out the remaining ban here.
                    banTimeManager.waitForBanPeriod()
                }

                // Upload the file
                val result = uploader.uploadFile(file, workspaceId)

                when (result) {
                    is UploadResult.Success -> {
                        return true
                    }
                    is UploadResult.Error -> {
                        Log.e(TAG, "Upload failed (attempt ${retryCount + 1}/$maxRetries): ${result.message}")
                        
                        // Set ban time
                        banTimeManager.setBanTime()
                        
                        // After the third failure the path is recorded so a later sync can retry
                        // it.
                        if (retryCount == maxRetries - 1) {
                            // Max retries reached - add to failed tracking
                            failedTracker.add(file.path)
                            return false
                        }
                        if (retryCount < maxRetries - 1) {
                            // Wait before retrying
                            delay(retryDelayMs)
                        }
                    }
                    else -> {
                        // Any other result type moves on to the next attempt
                        Log.w(TAG, "Unexpected result type: ${result::class.java.simpleName}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception during upload attempt ${retryCount + 1}/$maxRetries", e)
                
                // Set ban time on exception
                banTimeManager.setBanTime()
                
                if (retryCount == maxRetries - 1) {
                    // Max retries reached - add to failed tracking
                    failedTracker.add(file.path)
                    return false
                }
                if (retryCount < maxRetries - 1) {
                    delay(retryDelayMs)
                }
            }
        }
        
        // Reached only when all three attempts returned a result that is neither Success nor
        // Error; the file is then not added to the failed tracker.
        return false
    }
}
