/*
 * Declares the Retrofit endpoints of the sync service, covering login and token refresh, projects,
 * jobs, workspaces, search, maps and file uploads. Every method is a suspend function that returns
 * a Retrofit Response, so callers check the HTTP status and read the body or error body themselves
 * rather than relying on exceptions for non-2xx replies. RetrofitInstance turns this interface
 * into a working service, either with no auth or with interceptors that attach the token headers.
 * List endpoints page with a cursor: the caller passes back the cursor from one page to fetch the
 * next.
 */
package com.jalritec.sync.network

import com.jalritec.sync.data.model.CreateJobBody
import com.jalritec.sync.data.model.CreateJobFileBody
import com.jalritec.sync.data.model.CreateJobFileResponse
import com.jalritec.sync.data.model.CreateJobResponse
import com.jalritec.sync.data.model.CreateMapBody
import com.jalritec.sync.data.model.CreateProjectBody
import com.jalritec.sync.data.model.CreateProjectOnlyBody
import com.jalritec.sync.data.model.CreateProjectResponse
import com.jalritec.sync.data.model.JobDto
import com.jalritec.sync.data.model.JobTypesResponse
import com.jalritec.sync.data.model.JobsResponse
import com.jalritec.sync.data.model.LoginRequest
import com.jalritec.sync.data.model.LoginResponse
import com.jalritec.sync.data.model.MapPhotosResponse
import com.jalritec.sync.data.model.MapResponse
import com.jalritec.sync.data.model.MapsResponse
import com.jalritec.sync.data.model.PresignedUrlResponse
import com.jalritec.sync.data.model.ProjectDto
import com.jalritec.sync.data.model.ProjectsResponse
import com.jalritec.sync.data.model.SearchResponse
import com.jalritec.sync.data.model.TokenRefreshResponse
import com.jalritec.sync.data.model.User
import com.jalritec.sync.data.model.Workspace
import com.jalritec.sync.data.model.WorkspacesResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each path starts with '/', so Retrofit resolves it against the host root of the base URL and
 * drops any path that the base URL itself carries.
 */
interface ApiService {

    /**
     * A null cursor (the first page) is left out of the query.
     */
    @GET("/v1/projects")
    suspend fun getProjects(@Query("cursor") cursor: String?): Response<ProjectsResponse>

    /** Current user info (GET /v1/user). */
    @GET("/v1/user")
    suspend fun getUserProfile(): Response<User>

    // Current / active workspace record.
    @GET("/v1/workspace")
    suspend fun getWorkspace(): Response<Workspace>

    /** Paginated workspace list (same cursor model as /v1/projects). */
    @GET("/v1/workspaces")
    suspend fun getWorkspaces(@Query("cursor") cursor: String?): Response<WorkspacesResponse>

    /**
     * Retrofit URL-encodes projectId before placing it in the path.
     */
    @GET("/v1/projects/{projectId}")
    suspend fun getProject(@Path("projectId") projectId: String): Response<ProjectDto>

    /**
     * A job is addressed under its project here, so both ids are needed to find it.
     */
    @GET("/v1/projects/{projectId}/jobs/{jobId}")
    suspend fun getJob(
        @Path("projectId") projectId: String,
        @Path("jobId") jobId: String
    ): Response<JobDto>

    /**
     * This call carries no token of its own, so it works through the unauthenticated service.
     */
    @POST("/v1/auth/mobile-login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * Gson sends the map as a flat JSON object, and the caller chooses the key name.
     */
    @POST("/v1/auth/mobile-refresh")
    suspend fun refreshToken(@Body refreshToken: Map<String, String>): Response<TokenRefreshResponse>

    /**
     * This shares the route with createProjectOnly. Only the body class differs, and that class
     * alone decides which JSON fields are sent.
     */
    @POST("/v1/projects")
    suspend fun createProject(@Body body: CreateProjectBody): Response<CreateProjectResponse>

    /**
     * This returns the same response type as createProject, even though it posts a different body.
     */
    @POST("/v1/projects")
    suspend fun createProjectOnly(@Body body: CreateProjectOnlyBody): Response<CreateProjectResponse>

    /**
     * The project is named in the path, and the new job's fields go in the body.
     */
    @POST("/v1/projects/{projectId}/jobs")
    suspend fun createJobInProject(
        @Path("projectId") projectId: String,
        @Body body: CreateJobBody
    ): Response<CreateJobResponse>

    /**
     * Only the keys in the map are sent, which makes this a partial update limited to string
     * values. The reply comes back as an unparsed ResponseBody.
     */
    @PATCH("/v1/projects/{projectId}/jobs/{jobId}")
    suspend fun updateJob(
        @Path("projectId") projectId: String,
        @Path("jobId") jobId: String,
        @Body body: Map<String, String>
    ): Response<ResponseBody>

    /**
     * This is the project-level counterpart of updateJob and takes the same kind of string-map
     * partial body.
     */
    @PATCH("/v1/projects/{projectId}")
    suspend fun updateProject(
        @Path("projectId") projectId: String,
        @Body body: Map<String, String>
    ): Response<ResponseBody>

    // Search
    @GET("/v1/search")
    suspend fun search(
        @Query("q") query: String,
        @Query("limit") limit: Int
    ): Response<SearchResponse>

    // Maps
    @POST("/v1/maps/jobs/{jobId}")
    suspend fun createMap(
        @Path("jobId") jobId: String,
        @Query("projectId") projectId: String,
        @Body body: CreateMapBody
    ): Response<MapResponse>

    /**
     * Unlike the job routes under /v1/projects, the map routes put projectId in the query string,
     * not the path.
     */
    @GET("/v1/maps/jobs/{jobId}")
    suspend fun getJobMaps(
        @Path("jobId") jobId: String,
        @Query("projectId") projectId: String
    ): Response<MapsResponse>

    /**
     * This uses the same addressing as getJobMaps, job in the path and project in the query, but
     * it returns that job's map photos.
     */
    @GET("/v1/maps/jobs/{jobId}/photos")
    suspend fun getJobMapPhotos(
        @Path("jobId") jobId: String,
        @Query("projectId") projectId: String
    ): Response<MapPhotosResponse>

    // Info
    @GET("/v1/job-types")
    suspend fun getJobTypes(@Query("cursor") cursor: String?): Response<JobTypesResponse>

    // Jobs
    @GET("/v1/jobs")
    suspend fun getJobs(
        @Query("cursor") cursor: String?,
        @Query("excludeCompleted") excludeCompleted: Boolean?,
        @Query("limit") limit: Int?
    ): Response<JobsResponse>

    // File upload
    @GET("/v1/file/generate-presigned-url")
    suspend fun getPresignedUrl(
        @Query("upload_type") uploadType: String,
        @Query("file_format") fileFormat: String,
        @Query("file_name") fileName: String
    ): Response<PresignedUrlResponse>

    /**
     * This hits the same URL as getPresignedUrl with a different query set. When uploadType is
     * omitted, Kotlin fills in "job_file".
     */
    @GET("/v1/file/generate-presigned-url")
    suspend fun getJobFilePresignedUrl(
        @Query("file_format") fileFormat: String,
        @Query("project_id") projectId: String,
        @Query("job_id") jobId: String,
        @Query("upload_type") uploadType: String = "job_file"
    ): Response<PresignedUrlResponse>

    /**
     * This creates a file entry on a job, with the project given as a query parameter.
     */
    @POST("/v1/file/jobs/{jobId}")
    suspend fun createJobFile(
        @Path("jobId") jobId: String,
        @Query("projectId") projectId: String,
        @Body body: CreateJobFileBody
    ): Response<CreateJobFileResponse>

    /**
     * The reply body is returned raw, not parsed.
     */
    @DELETE("/v1/file/jobs/{jobId}/{fileId}")
    suspend fun deleteJobFile(
        @Path("jobId") jobId: String,
        @Path("fileId") fileId: String,
        @Query("projectId") projectId: String
    ): Response<ResponseBody>
}
