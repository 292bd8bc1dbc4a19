/*
 * Checks sign-in, token refresh, session end and workspace paging through the real Retrofit
 * services against the shared in-process backend. The backend outlives each test, so the
 * access-token lifetime is reset after every test and call counts are compared with a count taken
 * earlier.
 */
package com.jalritec.sync.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalritec.sync.auth.AuthStateManager
import com.jalritec.sync.auth.SessionEvent
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.auth.WorkspaceChoices
import com.jalritec.sync.data.model.LoginRequest
import com.jalritec.sync.stubs.backend.Backend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthNetworkTest {
    private val backend = Backend.shared
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @After
    fun restoreLifetime() {
        backend.accessTokenLifetimeMs = 15 * 60_000L
    }

    /**
     * Saves the tokens as the login screen does but chooses no workspace, unlike TestApp.signIn.
     */
    private fun signIn(email: String, password: String): TokenManager = runBlocking {
        val body = RetrofitInstance.apiService.login(LoginRequest(email, password)).body()!!
        TokenManager(context).apply {
            saveTokens(body.accessToken, body.refreshToken, body.userId, body.username, body.workspaceId)
        }
    }

    @Test
    fun signInSavesTokensAndCallsCarryTokenAndWorkspace() = runBlocking {
        val tokens = signIn("manager@example.com", "manager-pass")
        assertTrue(TokenManager(context).isLoggedIn)
        assertEquals("u1", tokens.getUserId())
        assertFalse(tokens.isWorkspaceChosen)

        // before a choice no workspace header goes out: the account's default answers
        val api = RetrofitInstance.getAuthenticatedApiService(context)
        assertEquals("project_manager", api.getUserProfile().body()!!.permissionRole)
        // The same service instance picks up the choice, so the workspace is read on every call
        // rather than when the service is built.
        tokens.chooseWorkspace("w2", 3)
        assertEquals("root", api.getUserProfile().body()!!.permissionRole)
        assertEquals("Roof Checks", api.getWorkspace().body()!!.companyName)
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRepeated() = runBlocking {
        backend.accessTokenLifetimeMs = 100
        val tokens = signIn("pilot@example.com", "pilot-pass")
        val expired = tokens.getAccessToken()
        // A 100 ms lifetime and a 200 ms sleep leave the saved token expired. The lifetime is
        // restored before the call so the refreshed token stays valid.
        Thread.sleep(200)
        backend.accessTokenLifetimeMs = 15 * 60_000L

        val response = RetrofitInstance.getAuthenticatedApiService(context).getUserProfile()

        assertEquals(200, response.code())
        assertEquals("u2", response.body()!!.id)
        // The refreshed access token has replaced the expired one in storage.
        assertNotEquals(expired, tokens.getAccessToken())
        assertTrue(tokens.isLoggedIn)
    }

    @Test
    fun refusedRefreshEndsTheSession() = runBlocking {
        backend.accessTokenLifetimeMs = 100
        val tokens = signIn("pilot@example.com", "pilot-pass")
        backend.revokeSessions("pilot@example.com")
        // UNDISPATCHED starts collecting at once, so the listener is already waiting when the
        // refused refresh emits its event.
        val event = async(start = CoroutineStart.UNDISPATCHED) { AuthStateManager.sessionEvents.first() }

        val response = RetrofitInstance.getAuthenticatedApiService(context).getUserProfile()

        // The caller still gets the 401 after the refused refresh, and the stored tokens are
        // cleared.
        assertEquals(401, response.code())
        assertEquals(SessionEvent.SessionExpired, withTimeout(5_000) { event.await() })
        assertFalse(tokens.isLoggedIn)
        assertNull(tokens.getRefreshToken())
    }

    @Test
    fun workspaceChoicesPageThroughAllWorkspaces() = runBlocking {
        signIn("manager@example.com", "manager-pass")
        // The !! fails the test when loading gives null.
        val choices = WorkspaceChoices.load(context)!!
        // three workspaces over two pages; the default first, the rest by name
        assertEquals(listOf("w1", "w2", "w3"), choices.map { it.id })
        assertEquals(listOf("Skyline Surveys", "Roof Checks", "Solar Inspect"), choices.map { it.name })
        assertTrue(choices.first().isDefault)
        // callsBefore is set when the test instance is built, before this body runs. The
        // difference is therefore this test's own calls: two pages.
        assertEquals(2, backend.calls.count { it == "GET /v1/workspaces" } - callsBefore)
    }

    private val callsBefore = backend.calls.count { it == "GET /v1/workspaces" }
}
