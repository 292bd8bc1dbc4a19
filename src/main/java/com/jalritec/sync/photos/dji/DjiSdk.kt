package com.jalritec.sync.photos.dji

import android.app.Application
import android.content.Context
import android.util.Log

import com.jalritec.sync.photos.DroneLinks
import com.jalritec.sync.photos.SyncReport

import dji.open.pilot.client.manager.ServerState
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

private const val TAG = "JalriTec_Dji"

/**
 * Starts the DJI part and reports how it is doing.
 */
object DjiSdk {

    /** Written into the marker file before DJI loads. */
    private const val INSTALLED_VERSION: String = "2.0.0"

    /** Exists while the DJI part is loading; left behind if the app dies before init completes. */
    private const val MARKER = "dji-starting"

    private fun marker(context: Context): File = File(context.filesDir, MARKER)

    /**
     * Loads the DJI part. A marker holding the same version that is still there from the last
     * start means the DJI part closed the app then, so it stays switched off.
     */
    fun install(application: Application) {
        try {
            val recorded = marker(application)
            // A marker with this version left over means the last load or init never finished. A
            // marker from another version is overwritten, so a new version gets a fresh try.
            if (recorded.exists() && recorded.readText() == INSTALLED_VERSION) {
                markBlockedByLaunchCrash()
                return
            }
            // Written before loading, so a process death during the load leaves it behind.
            recorded.writeText(INSTALLED_VERSION)
            // Loaded by reflection. A missing class or a throwing install lands in the catch
            // below.
            Class.forName("com.cySdkyc.clx.Helper")
                .getMethod("install", Application::class.java)
                .invoke(null, application)
            // Set only after a successful load; start() does nothing until then.
            installed = true
            DroneLinks.realFactory = { context -> DjiDrone(context) }
        } catch (t: Throwable) {
            Log.e(TAG, "DJI install failed", t)
            // A caught failure did not close the app, so the marker goes and the next start tries
            // again.
            runCatching { marker(application).delete() }
            DroneLinks.unavailableReason = "The DJI part could not load on this controller: ${t.message}"
            _state.update {
                it.copy(status = DjiStatus.FAILED, error = "The DJI part could not load: ${t.message}")
            }
        }
    }

    /** Switches the DJI part off after it closed the app on its last start. */
    private fun markBlockedByLaunchCrash() {
        markBlocked(
            "The DJI part closed the app the last time it started, so it is switched off. " +
                "You can switch it on again under Help.",
        )
    }

    private fun markBlocked(message: String) {
        DroneLinks.unavailableReason = message
        _state.update { it.copy(status = DjiStatus.STOPPED_AFTER_CRASH, error = message) }
    }

    /**
     * Deleting the marker only unblocks the next install() call, not the current process.
     */
    fun tryAgainNextStart(context: Context) {
        runCatching { marker(context).delete() }
    }

    private val _state = MutableStateFlow(DjiState())
    val state: StateFlow<DjiState> = _state

    /** Set once the DJI part has loaded. */
    @Volatile
    private var installed = false

    /**
     * Starts the DJI part and registers the app once it has initialized.
     */
    fun start(application: Application) {
        if (!installed) {
            // Record why the DJI part was not started.
            val current = _state.value
            // NOT_STARTED here means install() never ran or set no status, so there is nothing to
            // report.
            if (current.status != DjiStatus.NOT_STARTED) {
                SyncReport.step(
                    "dji_not_started",
                    mapOf("status" to current.status.name, "error_message" to current.error),
                )
            }
            return
        }
        // Stays STARTING until a callback sets REGISTERED or FAILED; waitWhileStarting() polls
        // this.
        _state.update { it.copy(status = DjiStatus.STARTING) }
        try {
            SDKManager.getInstance().init(
                application,
                object : SDKManagerCallback {
                    override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
                        // Init got through, so the marker is no longer needed.
                        if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                            runCatching {
                                // Deleted only at INITIALIZE_COMPLETE, so a crash during init
                                // still blocks the next start.
                                marker(application).delete()
                            }
                            // A throwing registerApp() is reported as a register failure.
                            runCatching { SDKManager.getInstance().registerApp() }
                                .onFailure { failed("register", it.message) }
                        }
                    }

                    override fun onRegisterSuccess() {
                        // Null if the getter throws; the state still becomes REGISTERED.
                        val sdkVersion = runCatching { SDKManager.getInstance().sdkVersion }.getOrNull()
                        _state.update {
                            it.copy(status = DjiStatus.REGISTERED, error = null, sdkVersion = sdkVersion)
                        }
                        SyncReport.step("dji_registered", mapOf("sdk_version" to sdkVersion))
                    }

                    override fun onRegisterFailure(error: IDJIError) {
                        failed("register", describe(error))
                    }

                    override fun onProductConnect(productId: Int) {
                        _state.update { it.copy(productConnected = true) }
                        SyncReport.step("dji_product_connected", mapOf("product_id" to productId))
                    }

                    override fun onProductDisconnect(productId: Int) {
                        _state.update { it.copy(productConnected = false) }
                    }

                    override fun onProductChanged(productId: Int) {}

                    override fun onRemoteServerStateUpdated(state: ServerState) {}

                    override fun onRemoteServerCompatibleError(error: IDJIError) {}

                    override fun onDatabaseDownloadProgress(current: Long, total: Long) {}
                },
            )
        } catch (t: Throwable) {
            Log.e(TAG, "DJI init failed", t)
            // Clear the marker so the next start is not blocked.
            runCatching { marker(application).delete() }
            failed("init", t.message)
        }
    }

    /** Turns a DJI error into readable text without crashing. */
    fun describe(error: IDJIError?): String {
        if (error == null) return "unknown DJI error"
        val description = runCatching { error.description() }.getOrNull()
            ?.takeIf { it.isNotBlank() }
        // The hint is used only when the description is missing or blank. Example: blank
        // description, hint "Check link", code 5 gives "Check link (5)".
        val hint = if (description != null) null
        else runCatching { error.hint() }.getOrNull()?.takeIf { it.isNotBlank() }
        val code = runCatching { error.errorCode() }.getOrNull()
        // If all three are missing, the list is empty and the result is "unknown DJI error".
        return listOfNotNull(description ?: hint, code?.let { "($it)" })
            .joinToString(" ")
            .ifBlank { "unknown DJI error" }
    }

    private fun failed(step: String, message: String?) {
        // Only the register step gets the internet-connection note.
        val readable = if (step == "register") {
            "The DJI part could not register: ${message ?: "unknown"}." +
                " The controller needs an internet connection the first time."
        } else {
            "The DJI part did not start: ${message ?: "unknown"}"
        }
        _state.update { it.copy(status = DjiStatus.FAILED, error = readable) }
        // The report keeps the raw message, while the state holds the readable text.
        SyncReport.step("dji_failed", mapOf("error_step" to step, "error_message" to message))
    }
}
