/*
 * Builds the Retrofit services for the sync API. One shared unauthenticated ApiService comes from
 * a fixed OkHttp client, while getAuthenticatedApiService builds a new client and service on each
 * call. In that client, one interceptor adds the access token and, when set, the workspace id from
 * TokenManager, followed by the logging interceptor and TokenRefreshInterceptor. The token is read
 * as each request is sent, not when the service is built.
 */
package com.jalritec.sync.network

import android.content.Context
import android.util.Log
import com.jalritec.sync.auth.TokenManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val TAG = "JalriTec_Network"

object RetrofitInstance {

    /**
     * The value is read once, when the object initialises, and falls back to the default URL when
     * the system property is unset.
     */
    internal val BASE_URL = System.getProperty("jalritec.api.url", "https://api.sync-service.example")

    // HTTP logging stays at NONE — headers carry the live bearer token.
    private val loggingInterceptor = HttpLoggingInterceptor { message ->
    }.apply {
        // At NONE the interceptor forwards requests untouched, so its empty logger lambda is never
        // called.
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Connect, read and write each time out after 30 seconds.
     */
    private val baseOkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // Unauthenticated API service
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(baseOkHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * The proxy is created on first access and then reused.
     */
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    // Authenticated API service (uses token from TokenManager)
    fun getAuthenticatedApiService(context: Context): ApiService {
        // This one TokenManager is shared by both the auth interceptor and the refresh interceptor
        // of this client.
        val tokenManager = TokenManager(context)

        val authInterceptor = Interceptor { chain ->
            val accessToken = tokenManager.getAccessToken()

            val request: Request = if (accessToken != null) {
                val builder = chain.request().newBuilder()
                    .addHeader("X-Auth-Token", "Bearer $accessToken")
                // The workspace header is only sent once the user has chosen a
                // workspace and its id is non-blank.
                val workspaceId = if (tokenManager.isWorkspaceChosen) tokenManager.getWorkspaceId() else null
                if (!workspaceId.isNullOrBlank()) {
                    // header() replaces any existing X-Workspace-Id value rather than appending a
                    // second one.
                    builder.header("X-Workspace-Id", workspaceId)
                }
                builder.build()
            } else {
                Log.w(TAG, "No access token found, proceeding without auth header")
                // With no token, the original request is sent unchanged.
                chain.request()
            }

            chain.proceed(request)
        }

        // Refresh token interceptor
        val refreshInterceptor = TokenRefreshInterceptor(context, tokenManager)

        // OkHttp runs application interceptors in the order they are added, so the auth headers
        // are already on the request when TokenRefreshInterceptor sees it.
        val authenticatedClient = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(refreshInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        // A fresh Retrofit and OkHttp client are built on every call; nothing here caches them.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(authenticatedClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
