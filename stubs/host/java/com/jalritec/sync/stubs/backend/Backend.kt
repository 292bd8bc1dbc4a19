// Stand-in: the company backend, which can't be had here. A small HTTP server on 127.0.0.1 that serves the endpoints
// of network/ApiService.kt the app calls, with in-memory state seeded from backend-seed.json: passwords, access
// tokens that expire and refresh, cursor paging, search, create/rename, presigned uploads, job files, maps and credits.
package com.jalritec.sync.stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Backend(seedJson: String = Backend::class.java.getResource("/backend-seed.json")!!.readText()) {

    class Failure(val status: Int, val codeName: String, message: String) : Exception(message)

    private class Session(val email: String, val expiresAt: Long)

    private val gson = Gson()
    private val seed = JsonParser.parseString(seedJson).asJsonObject
    private val ids = AtomicInteger(1000)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** How long an access token lives; tests shorten it so the refresh path runs. */
    @Volatile var accessTokenLifetimeMs = 15 * 60_000L

    val accounts: Map<String, JsonObject> = seed.getAsJsonArray("accounts").associate { it.asJsonObject.str("email")!! to it.asJsonObject }
    val workspaces: Map<String, JsonObject> = seed.getAsJsonArray("workspaces").associate { it.asJsonObject.str("id")!! to it.asJsonObject }
    val projects: MutableList<JsonObject> = seed.getAsJsonArray("projects").map { it.asJsonObject }.toMutableList()
    val jobs: MutableList<JsonObject> = seed.getAsJsonArray("jobs").map { it.asJsonObject }.toMutableList()
    private val jobTypes = seed.getAsJsonArray("job_types").map { it.asJsonObject }
    /** The newest release of the app, as the update check reads it. */
    val release: JsonObject = seed.getAsJsonObject("release")

    /** Bytes PUT to presigned URLs, by object key. */
    val storage = ConcurrentHashMap<String, ByteArray>()
    /** Job files recorded by POST /v1/file/jobs/{jobId}. */
    val jobFiles: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    val maps: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    private val accessTokens = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    /** Calls by "METHOD path", for tests that check what the app asked for. */
    val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): Backend {
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        calls += "$method $path"
        val body = exchange.requestBody.readBytes()
        val (status, answer) = try {
            200 to route(exchange, method, path.trimEnd('/').split('/').drop(1), query, body)
        } catch (failure: Failure) {
            failure.status to JsonObject().apply {
                addProperty("message", failure.message)
                addProperty("code_name", failure.codeName)
            }
        }
        val bytes = if (answer == null) ByteArray(0) else gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun route(exchange: HttpExchange, method: String, p: List<String>, q: Map<String, String>, body: ByteArray): Any? {
        if (p.firstOrNull() == "storage") {
            if (method != "PUT") throw Failure(405, "METHOD_NOT_ALLOWED", "Only PUT is accepted here.")
            storage[p.drop(1).joinToString("/")] = body
            return null
        }
        val json by lazy { JsonParser.parseString(String(body)).asJsonObject }
        if (p == listOf("v1", "auth", "mobile-login")) return login(json)
        if (p == listOf("v1", "auth", "mobile-refresh")) return refresh(json)
        if (p == listOf("v1", "app", "release", "android")) {
            return release.deepCopy().apply { addProperty("url", "$url/downloads/jalritec-sync-${release.str("name")}.apk") }
        }

        val account = authenticate(exchange)
        val workspaceId = exchange.requestHeaders.getFirst("X-Workspace-Id") ?: account.str("workspace_id")!!
        val role = account.getAsJsonObject("roles").str(workspaceId)
            ?: throw Failure(403, "NOT_A_MEMBER", "You are not a member of this workspace.")
        val workspace = workspaces.getValue(workspaceId)
        val ownProjects = { projects.filter { it.str("workspace_id") == workspaceId } }
        val project = { id: String -> ownProjects().firstOrNull { it.str("id") == id } ?: throw Failure(404, "NOT_FOUND", "No such project.") }
        val ownJobs = { jobs.filter { job -> ownProjects().any { it.str("id") == job.str("project_id") } } }
        val job = { id: String -> ownJobs().firstOrNull { it.str("id") == id } ?: throw Failure(404, "NOT_FOUND", "No such job.") }

        return when {
            method == "GET" && p == listOf("v1", "user") ->
                account.getAsJsonObject("user").deepCopy().apply {
                    addProperty("workspace_id", workspaceId)
                    addProperty("permission_role", role)
                }
            method == "GET" && p == listOf("v1", "workspace") -> workspace
            method == "GET" && p == listOf("v1", "workspaces") ->
                page("workspaces", account.getAsJsonObject("roles").keySet().map { id ->
                    JsonObject().apply {
                        addProperty("id", id)
                        addProperty("company_name", workspaces.getValue(id).str("company_name"))
                        addProperty("role", account.getAsJsonObject("roles").str(id)!!.substringBefore('~'))
                        addProperty("is_default", id == account.str("workspace_id"))
                    }
                }, q, 2)
            method == "GET" && p == listOf("v1", "projects") -> page("projects", ownProjects(), q, 2)
            method == "POST" && p == listOf("v1", "projects") -> {
                allow(role, "projects.create", "root", "project_manager")
                val created = JsonObject().apply {
                    addProperty("id", "p${ids.incrementAndGet()}")
                    addProperty("workspace_id", workspaceId)
                    addProperty("name", json.required("name"))
                    addProperty("start_date", json.required("start_date"))
                }
                projects += created
                val nested = json.getAsJsonObject("job")?.let { addJob(created, it) }
                JsonObject().apply {
                    addProperty("id", created.str("id"))
                    addProperty("job_id", nested?.str("id"))
                }
            }
            method == "GET" && p.size == 3 && p[1] == "projects" -> project(p[2])
            method == "PATCH" && p.size == 3 && p[1] == "projects" -> {
                allow(role, "projects.create", "root", "project_manager")
                project(p[2]).addProperty("name", json.required("name")); null
            }
            method == "POST" && p.size == 4 && p[1] == "projects" && p[3] == "jobs" -> {
                allow(role, "jobs.create", "root", "project_manager", "ops_lead")
                JsonObject().apply { addProperty("id", addJob(project(p[2]), json).str("id")) }
            }
            method == "GET" && p.size == 5 && p[1] == "projects" && p[3] == "jobs" -> job(p[4])
            method == "PATCH" && p.size == 5 && p[1] == "projects" && p[3] == "jobs" -> {
                allow(role, "jobs.create", "root", "project_manager", "ops_lead")
                job(p[4]).addProperty("name", json.required("name")); null
            }
            method == "GET" && p == listOf("v1", "jobs") -> {
                val open = ownJobs().filter { q["excludeCompleted"] != "true" || it.str("status") != "completed" }
                JsonObject().apply {
                    val paged = page("jobs", open, q, q["limit"]?.toInt() ?: 50)
                    add("jobs", paged.get("jobs"))
                    paged.get("cursor")?.let { add("cursor", it) }
                    addProperty("count", open.size)
                }
            }
            method == "GET" && p == listOf("v1", "job-types") -> page("job_types", jobTypes, q, 50)
            method == "GET" && p == listOf("v1", "search") -> search(q.getValue("q"), q["limit"]?.toInt() ?: 20, ownJobs())
            method == "GET" && p == listOf("v1", "file", "generate-presigned-url") -> presign(q, workspaceId, job)
            method == "POST" && p.size == 4 && p[1] == "file" && p[2] == "jobs" -> {
                allow(role, "files.change", "root", "project_manager", "ops_lead", "pilot")
                job(p[3])
                val key = json.required("file_key")
                if (!storage.containsKey(key)) throw Failure(400, "FILE_NOT_UPLOADED", "Nothing was uploaded under that key.")
                val file = JsonObject().apply {
                    addProperty("id", "f${ids.incrementAndGet()}")
                    addProperty("job_id", p[3])
                    addProperty("name", json.required("name"))
                    addProperty("size", json.get("size").asLong)
                    addProperty("file_key", key)
                    addProperty("type", json.str("type"))
                }
                jobFiles += file
                JsonObject().apply { addProperty("id", file.str("id")); addProperty("url", "$url/storage/$key") }
            }
            method == "DELETE" && p.size == 5 && p[1] == "file" && p[2] == "jobs" -> {
                allow(role, "files.change", "root", "project_manager", "ops_lead", "pilot")
                if (!jobFiles.removeIf { it.str("id") == p[4] && it.str("job_id") == p[3] }) throw Failure(404, "NOT_FOUND", "No such file.")
                null
            }
            method == "GET" && p.size == 5 && p[1] == "maps" && p[4] == "photos" -> {
                job(p[3])
                JsonObject().apply {
                    add("photos", gson.toJsonTree(jobFiles.filter { it.str("job_id") == p[3] }.map {
                        mapOf("id" to it.str("id"), "name" to it.str("name"), "size" to it.get("size").asLong)
                    }))
                }
            }
            method == "GET" && p.size == 4 && p[1] == "maps" -> {
                job(p[3])
                JsonObject().apply { add("maps", gson.toJsonTree(maps.filter { it.str("job_id") == p[3] })) }
            }
            method == "POST" && p.size == 4 && p[1] == "maps" -> {
                allow(role, "maps.manage", "root", "project_manager")
                job(p[3])
                if (workspace.get("maps_entitled")?.asBoolean != true) throw Failure(403, "MAPS_NOT_ENTITLED", "This workspace has no maps.")
                val credits = workspace.get("maps_credits_remaining")?.asInt ?: 0
                if (credits < 1) throw Failure(402, "NO_CREDITS", "No map credits are left.")
                workspace.addProperty("maps_credits_remaining", credits - 1)
                val map = JsonObject().apply {
                    addProperty("id", "m${ids.incrementAndGet()}")
                    addProperty("job_id", p[3])
                    addProperty("name", json.str("profile"))
                    addProperty("status", "queued")
                }
                maps += map
                JsonObject().apply { add("map", map); addProperty("waiting_for_slot", false) }
            }
            else -> throw Failure(404, "NOT_FOUND", "No route for $method /${p.joinToString("/")}.")
        }
    }

    private fun login(json: JsonObject): JsonObject {
        val email = json.str("email")?.trim()?.lowercase()
        val account = accounts[email]
        if (account == null || account.str("password") != json.str("password")) {
            throw Failure(401, "INVALID_CREDENTIALS", "Wrong e-mail or password.")
        }
        val refresh = UUID.randomUUID().toString()
        refreshTokens[refresh] = email!!
        return JsonObject().apply {
            addProperty("accessToken", issueAccessToken(email))
            addProperty("refreshToken", refresh)
            addProperty("expiresIn", (accessTokenLifetimeMs / 1000).toInt())
            addProperty("userId", account.getAsJsonObject("user").str("id"))
            addProperty("username", email)
            addProperty("workspaceId", account.str("workspace_id"))
        }
    }

    private fun refresh(json: JsonObject): JsonObject {
        val email = json.str("refreshToken")?.let { refreshTokens[it] }
            ?: throw Failure(401, "INVALID_REFRESH_TOKEN", "Your session has ended. Please sign in again.")
        return JsonObject().apply {
            addProperty("accessToken", issueAccessToken(email))
            addProperty("expiresIn", (accessTokenLifetimeMs / 1000).toInt())
        }
    }

    /** Ends every session of [email]: its refresh tokens are refused from now on. */
    fun revokeSessions(email: String) {
        refreshTokens.values.removeIf { it == email }
        accessTokens.values.removeIf { it.email == email }
    }

    private fun issueAccessToken(email: String): String {
        val token = UUID.randomUUID().toString()
        accessTokens[token] = Session(email, System.currentTimeMillis() + accessTokenLifetimeMs)
        return token
    }

    private fun authenticate(exchange: HttpExchange): JsonObject {
        val token = exchange.requestHeaders.getFirst("X-Auth-Token")?.removePrefix("Bearer ")
        val session = token?.let { accessTokens[it] }
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw Failure(401, "TOKEN_EXPIRED", "Not signed in or the token has expired.")
        }
        return accounts.getValue(session.email)
    }

    /** The role token reads `role~permission=reach,…`; the named reach wins over the role's own set. */
    private fun allow(roleToken: String, permission: String, vararg roles: String) {
        val named = roleToken.substringAfter('~', "").split(',').firstOrNull { it.substringBefore('=') == permission }
        val allowed = if (named != null) named.substringAfter('=') != "none" else roleToken.substringBefore('~') in roles
        if (!allowed) throw Failure(403, "FORBIDDEN", "Your role may not do this.")
    }

    private fun addJob(project: JsonObject, body: JsonObject): JsonObject {
        val job = JsonObject().apply {
            addProperty("id", "j${ids.incrementAndGet()}")
            addProperty("project_id", project.str("id"))
            addProperty("name", body.required("name"))
            addProperty("type", body.required("type"))
            addProperty("status", body.str("status") ?: "scheduled")
            addProperty("latitude", body.get("latitude")?.asDouble)
            addProperty("longitude", body.get("longitude")?.asDouble)
            addProperty("address", "Near %.4f, %.4f".format(java.util.Locale.US, body.get("latitude")?.asDouble ?: 0.0, body.get("longitude")?.asDouble ?: 0.0))
        }
        jobs += job
        return job
    }

    private fun page(name: String, items: List<JsonObject>, q: Map<String, String>, size: Int): JsonObject {
        val from = q["cursor"]?.toIntOrNull() ?: 0
        val to = minOf(items.size, from + size)
        return JsonObject().apply {
            add(name, gson.toJsonTree(items.subList(minOf(from, to), to)))
            if (to < items.size) addProperty("cursor", to.toString())
        }
    }

    private fun search(text: String, limit: Int, jobs: List<JsonObject>): JsonObject {
        val needle = text.trim().lowercase()
        val hits = jobs.filter { job ->
            listOf("name", "address").any { job.str(it)?.lowercase()?.contains(needle) == true }
        }.take(limit).map { job ->
            JsonObject().apply {
                addProperty("entity_type", "job")
                addProperty("entity_id", job.str("id"))
                addProperty("title", job.str("name"))
                addProperty("project_id", job.str("project_id"))
                add("metadata", JsonObject().apply {
                    addProperty("address", job.str("address"))
                    addProperty("status", job.str("status"))
                    job.get("latitude")?.let { add("latitude", it) }
                    job.get("longitude")?.let { add("longitude", it) }
                })
            }
        }
        return JsonObject().apply { add("results", gson.toJsonTree(hits)) }
    }

    private fun presign(q: Map<String, String>, workspaceId: String, job: (String) -> JsonObject): JsonObject {
        val fileId = "u${ids.incrementAndGet()}"
        val format = q["file_format"] ?: throw Failure(400, "MISSING_FORMAT", "file_format is required.")
        val key = when (q["upload_type"]) {
            "android_flight" -> "flight-logs/$workspaceId/$fileId-${q["file_name"] ?: "log"}.$format"
            "job_file" -> {
                val jobId = q["job_id"] ?: throw Failure(400, "MISSING_JOB", "job_id is required.")
                job(jobId)
                "job-files/$workspaceId/${q["project_id"]}/$jobId/$fileId.$format"
            }
            else -> throw Failure(400, "UNKNOWN_UPLOAD_TYPE", "Unknown upload_type.")
        }
        val location = url + java.net.URI(null, null, "/storage/$key", null).rawPath
        return JsonObject().apply {
            addProperty("message", "ok")
            add("data", JsonObject().apply {
                addProperty("presigned_url", location)
                addProperty("file_id", fileId)
                addProperty("url", location)
                addProperty("object_key", key)
            })
        }
    }

    companion object {
        /** One backend for the test run and the start; the app's API address setting points at it. */
        val shared: Backend by lazy { Backend().start().also { System.setProperty("jalritec.api.url", it.url) } }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.required(name: String): String =
        str(name)?.takeIf { it.isNotBlank() } ?: throw Failure(400, "MISSING_FIELD", "$name is required.")
}
