package com.jalritec.sync.photos

import android.content.Context
import android.location.Geocoder
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.CreateMapBody
import com.jalritec.sync.data.model.JobDto
import com.jalritec.sync.data.model.MapResponse
import com.jalritec.sync.data.model.SearchResultDto
import com.jalritec.sync.network.ApiService
import com.jalritec.sync.network.RetrofitInstance
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Everything the Open Job photo flow needs from the web app's API.
 *
 * Auth is owned by [RetrofitInstance]'s authenticated stack; the one raw client here,
 * [storageClient], is for the presigned upload URL and carries no Bearer token.
 */
class JobRepository(context: Context) {

    internal var cachedJobsAt: Long = 0L
    internal var cachedProjectsAt: Long = 0L

    // Set once the server refuses the project list, so later lookups stop asking for it.
    @Volatile
    private var projectListRefused = false

    /**
     * The application context is kept, so this repository never holds on to an Activity.
     */
    private val appContext: Context = context.applicationContext
    internal val api: ApiService = RetrofitInstance.getAuthenticatedApiService(appContext)
    private val tokens = TokenManager(appContext)
    private val gson = Gson()

    // The presigned URL carries its own credentials, so this client is deliberately not the
    // authenticated one and never sends our Bearer header to the storage host.
    internal val storageClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    // Process-local caches.
    private var cachedJobs: List<JobCandidate> = emptyList()
    private var cachedProjects: List<ProjectChoice> = emptyList()
    private var cachedJobTypes: List<JobTypeChoice> = emptyList()

    /**
     * Concurrent map because the async lookups in projectNames can run on several IO threads and
     * write here at the same time.
     */
    internal val projectNameById = ConcurrentHashMap<String, String>()

    fun workspaceId(): String? = tokens.getWorkspaceId()

    fun workspaceChosen(): Boolean = tokens.isWorkspaceChosen

    /** Fetches the logged-in user and their workspace in one shot, for the confirmation screen. */
    suspend fun session(): SyncSession = withContext(Dispatchers.IO) {
        // Two sequential requests; either one failing throws ApiException.
        val workspace = body("workspace", api.getWorkspace())
        val user = body("user", api.getUserProfile())
        // permissionRole is preferred and role is the fallback; a missing jobsOnly or mapsEntitled
        // counts as false.
        SyncSession(
            workspaceId = workspace.id,
            roleToken = user.permissionRole ?: user.role,
            jobsOnly = workspace.jobsOnly == true,
            mapsEntitled = workspace.mapsEntitled == true,
            mapCreditsRemaining = workspace.mapsCreditsRemaining,
        )
    }

    // ---- Jobs ----

    /**
     * The workspace's jobs, following the list's cursor for at most [JOBS_MAX_PAGES] pages.
     * The result is cached for [JOBS_CACHE_MS] unless [force] is set.
     */
    suspend fun openJobs(force: Boolean = false): List<JobCandidate> = withContext(Dispatchers.IO) {
        // A timestamp of 0 always reads as expired, which is how writes elsewhere force the next
        // call to refetch.
        if (!force && System.currentTimeMillis() - cachedJobsAt < JOBS_CACHE_MS) {
            return@withContext cachedJobs
        }
        val candidates = mutableListOf<JobCandidate>()
        var cursor: String? = null
        var pages = 0
        do {
            // At most 30 pages of 100, so a workspace beyond 3000 jobs is cut off.
            val page = body("jobs", api.getJobs(cursor, true, JOBS_PAGE_SIZE))
            page.jobs.orEmpty().mapNotNullTo(candidates) { it.toCandidate() }
            cursor = page.cursor
            pages++
        } while (cursor != null && pages < JOBS_MAX_PAGES)

        cachedJobs = candidates
        cachedJobsAt = System.currentTimeMillis()
        candidates
    }

    /**
     * The workspace's projects with a usable id and name, following the cursor for at most
     * [PROJECTS_MAX_PAGES] pages. Cached for [PROJECTS_CACHE_MS] unless [force] is set.
     */
    suspend fun projects(force: Boolean = false): List<ProjectChoice> = withContext(Dispatchers.IO) {
        if (!force && System.currentTimeMillis() - cachedProjectsAt < PROJECTS_CACHE_MS) {
            return@withContext cachedProjects
        }
        val choices = mutableListOf<ProjectChoice>()
        var cursor: String? = null
        var pages = 0
        do {
            val page = body("projects", api.getProjects(cursor))
            // A page with no project list adds nothing, but its cursor is still followed.
            page.projects?.mapNotNullTo(choices) { dto ->
                val id = dto.id
                val name = dto.name
                if (!id.isNullOrBlank() && !name.isNullOrBlank()) ProjectChoice(id, name) else null
            }
            cursor = page.cursor
            pages++
        } while (cursor != null && pages < PROJECTS_MAX_PAGES)

        cachedProjects = choices
        cachedProjectsAt = System.currentTimeMillis()
        choices
    }

    /**
     * Names for [projectIds]. The project list fills the cache first; ids still unknown after that
     * are looked up one by one, at most [PROJECT_LOOKUPS_MAX] of them.
     */
    suspend fun projectNames(projectIds: List<String>): Map<String, String> = withContext(Dispatchers.IO) {
        // After one 403 the list is never requested again by this instance, so later names come
        // only from single lookups. Other ApiExceptions are swallowed, and other exception types
        // propagate.
        if (!projectListRefused) {
            try {
                projects().forEach { projectNameById[it.id] = it.name }
            } catch (e: ApiException) {
                if (e.httpCode == 403) projectListRefused = true
            }
        }
        // Only the first 20 distinct unknown ids are looked up; the rest stay unnamed for this
        // call.
        val missing = projectIds.distinct()
            .filter { !projectNameById.containsKey(it) }
            .take(PROJECT_LOOKUPS_MAX)
        coroutineScope {
            missing.map { id ->
                async {
                    // A failed or blank lookup simply leaves that id out of the result instead of
                    // failing the whole call.
                    runCatching { body("project", api.getProject(id)) }.getOrNull()
                        ?.name
                        ?.takeIf { it.isNotBlank() }
                        ?.let { projectNameById[id] = it }
                }
            }.awaitAll()
        }
        // A snapshot of the whole cache, so it may hold ids that were not asked for.
        projectNameById.toMap()
    }

    /** The workspace's job types, at most [JOB_TYPES_MAX_PAGES] pages, one entry per id. */
    suspend fun jobTypes(): List<JobTypeChoice> = withContext(Dispatchers.IO) {
        // Cached for the life of the instance once non-empty; an empty result is fetched again on
        // every call.
        if (cachedJobTypes.isNotEmpty()) return@withContext cachedJobTypes
        val choices = mutableListOf<JobTypeChoice>()
        var cursor: String? = null
        var pages = 0
        do {
            val page = body("job_types", api.getJobTypes(cursor))
            page.jobTypes?.mapNotNullTo(choices) { dto ->
                val id = dto.id
                val name = dto.name
                if (!id.isNullOrBlank() && !name.isNullOrBlank()) JobTypeChoice(id, name) else null
            }
            cursor = page.cursor
            pages++
        } while (cursor != null && pages < JOB_TYPES_MAX_PAGES)

        // distinctBy keeps the first entry seen for each id.
        cachedJobTypes = choices.distinctBy { it.id }
        cachedJobTypes
    }

    /**
     * Jobs matching [text] in the workspace search. Only job results count, including jobs nested
     * under other results; each job appears once.
     */
    suspend fun searchJobs(text: String): List<JobCandidate> = withContext(Dispatchers.IO) {
        val response = body("search", api.search(text, SEARCH_LIMIT))
        val candidates = mutableListOf<JobCandidate>()
        for (result in response.results.orEmpty()) {
            result.toJobCandidate()?.let { candidates.add(it) }
            result.jobs?.mapNotNullTo(candidates) { it.toJobCandidate() }
        }
        // distinctBy keeps the first occurrence, so a top-level result wins over the same job
        // nested later.
        candidates.distinctBy { it.jobId }
    }

    /** The device geocoder's first address line for [center], or null when none is available. */
    fun deviceAddress(center: LatLng): String? {
        if (!Geocoder.isPresent()) return null
        return try {
            // The synchronous geocoder call blocks on a lookup, so callers should stay off the
            // main thread. Any failure, such as an IO error, yields null.
            @Suppress("DEPRECATION")
            Geocoder(appContext, Locale.getDefault())
                .getFromLocation(center.latitude, center.longitude, 1)
                ?.firstOrNull()
                ?.getAddressLine(0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The address the server has stored for [job], polled up to [ADDRESS_ATTEMPTS] times because
     * it may fill it in after creation. Null when it never appears.
     */
    suspend fun serverAddress(job: FlightJob): String? = withContext(Dispatchers.IO) {
        // Three reads with two 1.5 s waits between them. A failed response has no body and counts
        // as no address rather than throwing.
        repeat(ADDRESS_ATTEMPTS) { attempt ->
            val address = api.getJob(job.projectId, job.jobId).body()?.address
            if (!address.isNullOrBlank()) return@withContext address
            if (attempt < ADDRESS_ATTEMPTS - 1) delay(1_500)
        }
        null
    }

    /** Renames the job and, when [alsoProject] is set, its project as well. */
    suspend fun rename(job: FlightJob, name: String, alsoProject: Boolean) {
        withContext(Dispatchers.IO) {
            check("rename_job", api.updateJob(job.projectId, job.jobId, mapOf("name" to name)))
            if (alsoProject) {
                check("rename_project", api.updateProject(job.projectId, mapOf("name" to name)))
            }
            // Runs only after the renames have succeeded, since a failed rename throws first.
            cachedJobsAt = 0L
        }
    }

    // ---- Photos ----

    /** What is already on the server for [job], as comparable keys. */
    suspend fun existingPhotoKeys(job: FlightJob): Set<String> = withContext(Dispatchers.IO) {
        val response = api.getJobMapPhotos(job.jobId, job.projectId)
        // On failure every local photo looks new to the caller.
        if (!response.isSuccessful) return@withContext emptySet()
        // Photos without a name are dropped, since they cannot be keyed.
        response.body()?.photos.orEmpty()
            .mapNotNull { dto -> dto.name?.let { photoKey(it, dto.size) } }
            .toSet()
    }

    /** Removes one file from the job; failures are returned, not thrown. */
    suspend fun deletePhoto(job: FlightJob, fileId: String): Result<Response<ResponseBody>> =
        withContext(Dispatchers.IO) { runCatching { api.deleteJobFile(job.jobId, fileId, job.projectId) } }

    /**
     * Creates the map for a job.
     *
     *  - an existing map that has not failed or been cancelled means there is nothing to create;
     *  - the folder is read up to [PHOTO_CHECK_ATTEMPTS] times, waiting between reads while it
     *    holds fewer than [expectedPhotos] photos.
     */
    suspend fun startMap(job: FlightJob, profile: String, expectedPhotos: Int): MapStart =
        withContext(Dispatchers.IO) {
            val maps = body("job_maps", api.getJobMaps(job.jobId, job.projectId)).maps.orEmpty()
            // Any other status, null included, counts as a live map, so nothing new is created.
            if (maps.any { it.status != "failed" && it.status != "cancelled" }) {
                return@withContext MapStart.AlreadyThere
            }

            // At most 5 reads with 4 waits of 2 s between them, about 8 s of waiting. A failed
            // read counts as zero photos.
            for (attempt in 0 until PHOTO_CHECK_ATTEMPTS) {
                val folder = api.getJobMapPhotos(job.jobId, job.projectId).body()
                val readable = folder?.photos.orEmpty().size
                if (readable >= expectedPhotos) break
                if (attempt < PHOTO_CHECK_ATTEMPTS - 1) delay(2_000)
            }
            // Fewer readable photos than expected does not stop map creation.

            val start = body<MapResponse>(
                "create_map",
                api.createMap(job.jobId, job.projectId, CreateMapBody(profile))
            )
            // mapId may be null; waiting is true only when the server says so explicitly.
            MapStart.Started(
                mapId = start.map?.id,
                queued = start.waitingForSlot == true,
            )
        }

    // ---- Plumbing ----

    /** Returns the success body, or throws [ApiException] carrying the server's own wording. */
    internal fun <T : Any> body(step: String, response: Response<T>): T {
        // A successful response with no body still throws here, so endpoints whose body may be
        // absent call check instead.
        check(step, response)
        return response.body()
            ?: throw ApiException(step, response.code(), "The server sent an empty answer.")
    }

    /** Success-only for endpoints whose body is genuinely optional. Failures are still failures. */
    private fun check(step: String, response: Response<*>) {
        if (response.isSuccessful) return
        // Reading the error body can itself fail; that and a body that is not JSON or has no
        // message fall back to the status code. For example {"message":"Quota exceeded"} with 402
        // gives "Quota exceeded".
        val raw = runCatching { response.errorBody()?.string() }.getOrNull()
        // Prefer the server's own `message` field over the bare status code.
        val message = runCatching {
            (gson.fromJson(raw, JsonObject::class.java)?.get("message")?.asString)
        }.getOrNull()
        throw ApiException(step, response.code(), message ?: "The server answered ${response.code()}.")
    }

    private fun JobDto.toCandidate(): JobCandidate? {
        // Jobs without a project are skipped.
        val project = projectId ?: return null
        return JobCandidate(
            jobId = id,
            projectId = project,
            name = name ?: "Job",
            address = address,
            position = position(latitude, longitude),
            status = status,
        )
    }

    private fun SearchResultDto.toJobCandidate(): JobCandidate? {
        if (entityType != "job") return null
        val jobId = entityId ?: return null
        val project = projectId ?: return null
        // Metadata that is not a JSON object is treated as absent.
        val meta: JsonObject? = metadata?.takeIf { it.isJsonObject }?.asJsonObject
        return JobCandidate(
            jobId = jobId,
            projectId = project,
            name = title ?: "Job",
            address = meta?.text("address") ?: meta?.text("location_address"),
            position = position(meta?.number("latitude"), meta?.number("longitude")),
            status = meta?.text("status"),
        )
    }

    /** Reads a possibly-absent, non-blank string. */
    private fun JsonObject.text(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }

    /** Reads a possibly-absent number. */
    private fun JsonObject.number(name: String): Double? =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { element -> runCatching { element.asDouble }.getOrNull() }

    /**
     * Exactly 0,0 is treated as no position, as is either coordinate missing.
     */
    private fun position(latitude: Double?, longitude: Double?): LatLng? =
        if (latitude == null || longitude == null || (latitude == 0.0 && longitude == 0.0)) null
        else LatLng(latitude, longitude)

    /** `image/jpeg` for JPEG extensions, `application/octet-stream` for everything else. */
    internal fun contentType(format: String): String = when (format) {
        "jpg", "jpeg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    companion object {
        private const val ADDRESS_ATTEMPTS = 3
        internal const val FILE_CATEGORY = "general"
        internal const val NEW_JOB_TYPE = "house"
        internal const val NEW_JOB_STATUS = "in_progress"

        private const val JOBS_PAGE_SIZE = 100
        private const val JOBS_MAX_PAGES = 30
        private const val JOBS_CACHE_MS = 120_000L

        private const val PROJECTS_MAX_PAGES = 40
        private const val PROJECTS_CACHE_MS = 300_000L
        private const val PROJECT_LOOKUPS_MAX = 20

        private const val JOB_TYPES_MAX_PAGES = 5

        private const val SEARCH_LIMIT = 20

        private const val PHOTO_CHECK_ATTEMPTS = 5

        /** Comparable key for a photo: trimmed lower-case name and size, -1 when the size is unknown. */
        fun photoKey(name: String, size: Long?): String =
            "${name.trim().lowercase()}|${size ?: -1}"
    }
}
