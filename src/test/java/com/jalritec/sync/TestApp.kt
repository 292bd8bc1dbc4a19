/*
 * Gathers setup shared by the Robolectric tests. A test resets the singletons, signs in and calls
 * host, then builds a card with photos and polls with waitFor. signIn also marks the network
 * online. context is looked up on each access, so every helper works on the Application of the
 * running test.
 */
package com.jalritec.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.LoginRequest
import com.jalritec.sync.network.RetrofitInstance
import com.jalritec.sync.photos.FlightStore
import com.jalritec.sync.photos.SyncEngine
import com.jalritec.sync.settings.AppSettings
import com.jalritec.sync.stubs.backend.Backend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared steps of the tests: the backend, a signed-in account, a fake drone's card, fresh singletons. */
object TestApp {
    /** Started before anything reads the API address. */
    val backend: Backend = Backend.shared
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * What the host gives every app, which Robolectric lacks and Environment.isExternalStorageManager()
     * reads: an external storage volume, and its uid mapped to its package.
     */
    fun host() {
        ShadowEnvironment.addExternalDir("external")
        shadowOf(context.packageManager).setPackagesForUid(context.applicationInfo.uid, context.packageName)
    }

    /** The app's singletons outlive a Robolectric test's Application: point them at the new one. */
    fun resetSingletons() {
        SyncEngine.accountChanged()
        // The cached instance fields are cleared by reflection before the loop below, so the get
        // calls there build instances on the current context.
        for ((owner, field) in listOf(FlightStore::class.java to "instance", AppSettings::class.java to "INSTANCE")) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        for ((field, value) in listOf("appContext" to context, "store" to FlightStore.get(context), "settings" to AppSettings.getInstance(context))) {
            // SyncEngine's own fields are then pointed at the new context, store and settings.
            SyncEngine::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
    }

    /** Signs in as the login screen does and chooses [workspaceId]. */
    fun signIn(email: String = "manager@example.com", password: String = "manager-pass", workspaceId: String = "w1") = runBlocking {
        // The !! fails the test outright when login returns no body.
        val body = RetrofitInstance.apiService.login(LoginRequest(email, password)).body()!!
        TokenManager(context).apply {
            saveTokens(body.accessToken, body.refreshToken, body.userId, body.username, body.workspaceId)
            chooseWorkspace(workspaceId, 3)
        }
        // Sign-in leaves the controller online, so a test that needs no internet must call offline
        // afterwards.
        online()
        // flights from two days back count as this sign-in's own
        AppSettings.getInstance(context).setSignInTime(workspaceId, System.currentTimeMillis() - 2 * 86_400_000L)
    }

    /** The controller is on Wi-Fi with internet. */
    fun online() = network(internet = true)

    /** The controller's Wi-Fi has no internet. */
    fun offline() = network(internet = false)

    private fun network(internet: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The Wi-Fi transport is always set and only the internet capability differs. offline
        // therefore still reports Wi-Fi, and NetworkMonitor.canSync turns false in either mode.
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
    }

    /** The fake drone's card folder, copying at full speed. */
    fun card(): File = File(Environment.getExternalStorageDirectory(), "JalriTecFakeDrone").apply {
        mkdirs()
        File(this, "speed-kbps.txt").writeText("0")
    }

    /** A JPEG-framed file carrying DJI XMP, taken at [takenAt]. */
    fun photo(card: File, name: String, lat: Double, lon: Double, takenAt: Long, height: Double = 60.0, pitch: Double = -90.0): File =
        File(card, name).apply {
            val xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:Description drone-dji:GpsLatitude=\"$lat\" " +
                "drone-dji:GpsLongitude=\"$lon\" drone-dji:RelativeAltitude=\"$height\" drone-dji:GimbalPitchDegree=\"$pitch\"/></x:xmpmeta>"
            // The filler runs 2048 bytes whose values count up and wrap every 256, placed between
            // the two-byte opening and closing markers.
            writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte()) + xmp.toByteArray() + ByteArray(2048) { it.toByte() } +
                byteArrayOf(0xFF.toByte(), 0xD9.toByte()))
            // takenAt is kept only as the file's modification time.
            setLastModified(takenAt)
        }

    /** Polls [done] until it holds or [timeoutMs] passes. */
    fun waitFor(timeoutMs: Long = 20_000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // check throws IllegalStateException naming what, which ends the test.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Idling the main looper each round runs work posted to it, which the condition may
            // depend on. The 50 ms sleep gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
