/*
 * Runs the three network steps in order on the IO dispatcher, so the blocking OkHttp call stays
 * off the caller's thread; a failed storage PUT throws before anything is registered with the job.
 */
package com.jalritec.sync.photos

import com.jalritec.sync.data.model.CreateJobFileBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Uploads one drone photo to a job: ask the site for a presigned storage link,
 * PUT the photo bytes straight to the storage provider, then register it as a
 * job file.
 *
 * Returns the JobFile id created by the last step, or the presigned file id
 * when the server sends none.
 */
suspend fun JobRepository.uploadPhoto(
    name: String,
    job: FlightJob,
    file: File,
    workspaceId: String
): String = withContext(Dispatchers.IO) {

    // 'IMG_01.JPG' gives 'jpg', and a name with no dot also falls back to 'jpg'; this one format
    // drives the presign request, the content type, the object key and the file type.
    val format = name.substringAfterLast('.', "jpg").lowercase()

    val presignRes = api.getJobFilePresignedUrl(
        fileFormat = format,
        projectId = job.projectId,
        jobId = job.jobId
    )
    val presign = body("presign", presignRes).data

    // PUT the photo to storage — no auth header, the URL itself is the signature.
    val putRequest = Request.Builder()
        .url(presign.presignedUrl)
        .put(file.asRequestBody(contentType(format).toMediaType()))
        .build()

    // use closes the response whether the PUT succeeds or throws.
    storageClient.newCall(putRequest).execute().use { r ->
        if (!r.isSuccessful) {
            throw ApiException("storage_put", r.code, "The photo upload was refused (${r.code}).")
        }
    }

    // Without a key from the server, fall back to the storage layout.
    val objectKey = presign.objectKey ?: run {
        "job-files/$workspaceId/${job.projectId}/${job.jobId}/${presign.fileId}.$format"
    }

    // The job file points at the stored object key, not the local path, and its size is read from
    // the local file.
    val created = api.createJobFile(
        jobId = job.jobId,
        projectId = job.projectId,
        body = CreateJobFileBody(
            name = name,
            fileKey = objectKey,
            type = format,
            size = file.length(),
            category = JobRepository.FILE_CATEGORY
        )
    )
    body("create_job_file", created).id ?: presign.fileId
}
