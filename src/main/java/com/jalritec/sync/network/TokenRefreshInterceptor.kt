/*
 * Gives OkHttp calls one refresh and one retry. intercept sends the request and, only on a 401,
 * asks refreshedToken for a token to resend with. The refresh runs under a lock shared by every
 * instance, so the stored token changes once per expiry.
 */
package com.jalritec.sync.network

import android.content.Context
import android.util.Log
import com.jalritec.sync.auth.AuthStateManager
import com.jalritec.sync.auth.TokenManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Private top-level, so each file can declare its own TAG.
 */
private const val TAG = "JalriTec_RefreshInterceptor"

/**
 * On a 401, swaps the stored refresh token for a new access token once and repeats the request
 * with it. Concurrent 401s share one refresh. A refused refresh, or none to make, ends the session.
 */
class TokenRefreshInterceptor(
    private val context: Context,
    private val tokenManager: TokenManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code != 401) return response

        // Keeps the token this request carried, without its Bearer prefix, so refreshedToken can
        // tell whether another thread has already replaced it.
        val sentToken = request.header("X-Auth-Token")?.removePrefix("Bearer ")
        // A null token means the session has ended, and the original 401 goes back to the caller
        // unchanged.
        val newToken = refreshedToken(sentToken) ?: return response
        // OkHttp will not proceed on the same chain while the earlier response is still open.
        response.close()
        // The retry passes only through the interceptors after this one, so a second 401 is
        // returned as it is, with no further refresh.
        return chain.proceed(request.newBuilder().header("X-Auth-Token", "Bearer $newToken").build())
    }

    /** The access token to repeat the request with, or null once the session has ended. */
    private fun refreshedToken(sentToken: String?): String? = synchronized(lock) {
        // Another request refreshed while this one waited: use its token.
        val current = tokenManager.getAccessToken()
        // This also covers a request sent with no token header at all while a token is stored.
        if (current != null && current != sentToken) return current

        val refreshToken = tokenManager.getRefreshToken()
        val fresh = refreshToken?.let {
            runCatching {
                // runBlocking holds both the lock and this OkHttp thread until the call returns.
                // An exception, a failed status or a missing body all end as null.
                runBlocking { RetrofitInstance.apiService.refreshToken(mapOf("refreshToken" to it)) }
            }.getOrNull()?.takeIf { it.isSuccessful }?.body()?.accessToken
        }
        if (fresh == null) {
            Log.w(TAG, "Token refresh refused; ending the session")
            tokenManager.clearTokens()
            AuthStateManager.tryEmitSessionExpired()
            return null
        }
        tokenManager.updateAccessToken(fresh)
        fresh
    }

    private companion object {
        /**
         * Kept in the companion so that all instances serialize their refreshes on one lock.
         */
        val lock = Any()
    }
}
