/*
 * Connects to a drone through the DJI V5 SDK, lists the photos on its storage, reads each photo's
 * XMP details and downloads originals to local files, all as suspend calls on Dispatchers.IO.
 * connect loads the RemoteSwitches; until then their defaults steer which storage is read, whether
 * the media manager is enabled and how long a listing may take. listPhotos fills the files map
 * that readDetails and copy resolve through fileOf, so those two only work on photos from the
 * latest listing. SDK callbacks are bridged to coroutines under timeouts. release disables the
 * media manager if this object enabled it, and empties the map.
 */
package com.jalritec.sync.photos.dji

import android.content.Context
import android.os.Build
import android.util.Log
import com.jalritec.sync.photos.CardPhoto
import com.jalritec.sync.photos.DroneException
import com.jalritec.sync.photos.DroneInfo
import com.jalritec.sync.photos.DroneLink
import com.jalritec.sync.photos.PhotoDetails
import com.jalritec.sync.photos.RemoteSwitches
import com.jalritec.sync.photos.SyncReport
import com.jalritec.sync.photos.XmpReader
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.camera.CameraStorageLocation
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.KeyManager
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.MediaFileDownloadListener
import dji.v5.manager.datacenter.media.MediaFileFilter
import dji.v5.manager.datacenter.media.MediaFileListDataSource
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * File-private, so it does not clash with the TAG in DjiSdk.kt.
 */
private const val TAG = "JalriTec_DjiDrone"

/**
 * The DJI V5 Mobile SDK, behind the DroneLink seam.
 */
class DjiDrone(private val context: Context) : DroneLink {

    override val kind = "dji"

    /** The last listing, keyed by the drone's own file index; names and sizes are checked on top. */
    private val files = mutableMapOf<Int, MediaFile>()
    /**
     * Set only after manager.enable reported success. pullList uses it to enable once per object,
     * and release only disables when it is set.
     */
    private var mediaEnabled = false
    /**
     * Holds defaults until connect loads the stored values. Read by listPhotos, storageLocation
     * and pullList.
     */
    private var switches = RemoteSwitches()

    /**
     * Registration is checked before the drone, so an SDK that never started is reported as that
     * rather than as a missing drone. Model or firmware lookups that throw give null, and a
     * missing model falls back to a generic label.
     */
    override suspend fun connect(): DroneInfo = withContext(Dispatchers.IO) {
        switches = RemoteSwitches.load()
        waitForRegistration()
        // Polls every 500 ms. The block yields true once the loop exits and null on timeout, so
        // product != true covers only the timeout.
        val product = withTimeoutOrNull(CONNECT_WAIT_MS) {
            while (!droneConnected()) delay(500)
            true
        }
        if (product != true) {
            throw DroneException("connect", "no_drone", noDroneMessage())
        }
        val model = runCatching {
            KeyManager.getInstance()
                .getValue(KeyTools.createKey(ProductKey.KeyProductType))
                ?.name
        }.getOrNull()
        val firmware = runCatching {
            KeyManager.getInstance().getValue(KeyTools.createKey(ProductKey.KeyFirmwareVersion))
        }.getOrNull()
        // The third field is the controller's own device model from Build.MODEL; the fourth is
        // always null here.
        DroneInfo(model ?: "DJI drone", firmware, Build.MODEL, null)
    }

    /** Waits for the SDK to register, up to REGISTER_WAIT_MS. */
    private suspend fun waitForRegistration() {
        // A null outcome means REGISTER_WAIT_MS ran out; otherwise the state read right after
        // decides.
        val outcome = withTimeoutOrNull(REGISTER_WAIT_MS) { waitWhileStarting() }
        val state = DjiSdk.state.value
        when {
            outcome == null -> throw DroneException(
                "connect", "sdk_starting",
                "The DJI part is still starting. Give it a moment, then tap Check again."
            )
            // Any status other than REGISTERED becomes a code built from its name, so a status
            // named FOO gives sdk_foo, with the SDK's error text when it has one.
            state.status != DjiStatus.REGISTERED -> throw DroneException(
                "connect", "sdk_${state.status.name.lowercase()}",
                state.error ?: "The DJI part of the app did not start on this controller."
            )
        }
    }

    /**
     * The SDK state flag is trusted first. Otherwise the flight controller's connection key is
     * asked with false as default; an exception counts as not connected, and == true also turns a
     * null value into false.
     */
    internal fun droneConnected(): Boolean {
        if (DjiSdk.state.value.productConnected) return true
        return runCatching {
            KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyConnection), false)
        }.getOrDefault(false) == true
    }

    /**
     * Only the listed apps that are installed are named, found by whether getPackageInfo throws.
     * distinct merges packages that share a display name, and with none installed the advice stays
     * generic.
     */
    private fun noDroneMessage(): String {
        val busy = FLIGHT_APPS.filter { (pkg, _) ->
            runCatching { context.packageManager.getPackageInfo(pkg, 0) }.isSuccess
        }.map { (_, name) -> name }.distinct()
        val how = if (busy.isEmpty()) "If a flight app is still open, close it."
        else "Only one app can talk to the drone, so close ${busy.joinToString(" and ")} if it is still open."
        return "No drone found. Check that the drone and the controller are switched on. $how Then tap Check again."
    }

    /**
     * A failure on the first location propagates. The other location is tried only when the
     * storage switch is auto and the first gave nothing; a failure there is swallowed, so the
     * empty result stands.
     */
    override suspend fun listPhotos(): List<CardPhoto> = withContext(Dispatchers.IO) {
        val manager = MediaDataCenter.getInstance().mediaManager

        var location = storageLocation()
        var pulled = pullList(location)
        if (pulled.isEmpty() && switches.storage == "auto") {
            // Nothing on the obvious card: look at the other one before giving up.
            val other = if (location == CameraStorageLocation.SDCARD) CameraStorageLocation.INTERNAL
                        else CameraStorageLocation.SDCARD
            val retry = runCatching { pullList(other) }.getOrDefault(emptyList())
            if (retry.isNotEmpty()) { pulled = retry; location = other }
        }
        SyncReport.step("dji_list_source", mapOf("storage" to location.name, "files" to pulled.size))

        // The map is rebuilt on every listing, so CardPhotos from an older listing may no longer
        // resolve in fileOf.
        files.clear()
        // Files without a name are left out of both the result and the map. The index is the
        // drone's file index, not the position in the list.
        val photos = pulled.mapNotNull { file ->
            val name = file.fileName ?: return@mapNotNull null
            files[file.fileIndex] = file
            CardPhoto(file.fileIndex, name, file.fileSize, capturedAt(file))
        }
        Log.i(TAG, "Listed ${photos.size} files, list state ${manager.mediaFileListState}")
        photos
    }

    /**
     * An explicit sdcard or internal switch wins. Any other value asks the camera, and a null,
     * failed or UNKNOWN answer falls back to SDCARD.
     */
    private fun storageLocation(): CameraStorageLocation {
        when (switches.storage) {
            "sdcard" -> return CameraStorageLocation.SDCARD
            "internal" -> return CameraStorageLocation.INTERNAL
        }
        val current = runCatching {
            KeyManager.getInstance().getValue(
                KeyTools.createKey(CameraKey.KeyCameraStorageLocation, ComponentIndexType.LEFT_OR_MAIN)
            )
        }.getOrNull()
        return if (current == null || current == CameraStorageLocation.UNKNOWN)
            CameraStorageLocation.SDCARD else current
    }

    /**
     * Sets the data source first so the pull reads the chosen location, then optionally enables
     * the manager, waits for the list state to settle, pulls, and waits for the list data.
     */
    private suspend fun pullList(location: CameraStorageLocation): List<MediaFile> {
        val manager = MediaDataCenter.getInstance().mediaManager
        manager.setMediaFileDataSource(
            MediaFileListDataSource.Builder()
                .setLocation(location)
                .setIndexType(ComponentIndexType.LEFT_OR_MAIN)
                .build()
        )

        // Opening the channel is bounded by a timeout.
        if (switches.enableMediaManager && !mediaEnabled) {
            // After a success mediaEnabled stays true until release, so later calls skip this;
            // after a failure the next pullList tries again.
            val enableError = awaitCompletion(ENABLE_TIMEOUT_MS) { manager.enable(it) }
            mediaEnabled = enableError == null
            if (enableError != null) {
                // The listing below is still tried.
                SyncReport.step("dji_enable_failed", mapOf("error_message" to enableError))
            }
        }
        // If the list is still updating after STATE_WAIT_MS, the pull goes ahead anyway.
        withTimeoutOrNull(STATE_WAIT_MS) {
            waitWhileListUpdating(manager)
        }

        // listTimeoutSeconds is in seconds; a value of 30 gives 30000 ms for each pull and again
        // for the wait below.
        val listTimeout = switches.listTimeoutSeconds * 1000L
        var pullError = awaitCompletion(listTimeout) {
            manager.pullMediaFileListFromCamera(
                PullMediaFileListParam.Builder().filter(MediaFileFilter.PHOTO).build(), it
            )
        }
        // The unfiltered retry can list files other than photos; listPhotos keeps any entry that
        // has a name.
        if (pullError != null) {
            // Try the unfiltered listing rather than give up.
            SyncReport.step("dji_filtered_list_failed", mapOf("error_message" to pullError))
            pullError = awaitCompletion(listTimeout) {
                manager.pullMediaFileListFromCamera(PullMediaFileListParam.Builder().build(), it)
            }
        }
        if (pullError != null) {
            throw DroneException("list", "list_failed",
                "The drone's card could not be read: $pullError")
        }

        // A timeout here is not an error: whatever list data exists is returned, or an empty list
        // if there is none.
        withTimeoutOrNull(listTimeout) {
            waitForMediaList(manager)
        }
        return manager.mediaFileListData?.data?.toList().orEmpty()
    }

    /**
     * On success, null data gives an empty string; a failure raises xmp_failed, and no answer
     * within XMP_TIMEOUT_MS gives xmp_timeout. The cont.isActive checks ignore a callback that
     * arrives after the timeout cancelled the wait.
     */
    override suspend fun readDetails(photo: CardPhoto): PhotoDetails = withContext(Dispatchers.IO) {
        val file = fileOf(photo)
        val xmp = withTimeoutOrNull(XMP_TIMEOUT_MS) {
            suspendCancellableCoroutine<String> { cont ->
                file.pullXMPFileDataFromCamera(object : CommonCallbacks.CompletionCallbackWithParam<String> {
                    override fun onSuccess(data: String?) {
                        if (cont.isActive) cont.resume(data.orEmpty())
                    }
                    override fun onFailure(error: IDJIError) {
                        if (cont.isActive) cont.resumeWithException(
                            DroneException("details", "xmp_failed",
                                "The photo's position could not be read: ${errorCode(error)}")
                        )
                    }
                })
            }
        }
            ?: throw DroneException("details", "xmp_timeout",
                "The drone did not answer when asked for the photo's position.")
        XmpReader.parse(xmp)
    }

    /**
     * Appends to target from its current length, so a partial file is resumed. With sizeBytes 0
     * nothing is deleted and any existing bytes are kept. Example: 4000000 bytes expected and
     * 1500000 on disk gives offset 1500000 and append mode.
     */
    override suspend fun copy(photo: CardPhoto, target: File, onProgress: (Long) -> Unit): Unit =
        withContext(Dispatchers.IO) {
            val file = fileOf(photo)

            // A file already at full size from an earlier run is started over; a shorter one is resumed.
            val existing = target.takeIf { it.exists() }?.length() ?: 0L
            if (photo.sizeBytes > 0 && existing >= photo.sizeBytes) {
                target.delete()
            }
            val offset = if (target.exists()) target.length() else 0L
            val stream = FileOutputStream(target, offset > 0)
            var written = offset
            // Wall-clock time of the last bytes, for the stall check.
            var lastByteAt = System.currentTimeMillis()
            var complete = false
            var failure: DroneException? = null
            // Completed by whichever of onFinish, onFailure, the stall check or finally comes
            // first; later calls to complete have no effect.
            val finished = CompletableDeferred<Unit>()

            try {
                val outcome = coroutineScope {
                    file.pullOriginalMediaFileFromCamera(offset, object : MediaFileDownloadListener {
                        override fun onStart() {}

                        override fun onProgress(total: Long, current: Long) {}

                        override fun onRealtimeDataUpdate(data: ByteArray, position: Long) {
                            // Once the stall check, a callback or the end of the copy (also on
                            // cancellation) has settled it, later bytes are dropped rather than
                            // written to a stream that is being closed.
                            synchronized(stream) {
                                if (finished.isCompleted) return
                                stream.write(data)
                            }
                            // written starts at offset, so onProgress reports the total bytes in
                            // the file, not just those of this run.
                            written += data.size
                            lastByteAt = System.currentTimeMillis()
                            onProgress(written)
                        }

                        override fun onFinish() {
                            // Set only here, so it tells a real end apart from a stall or a
                            // failure.
                            complete = true
                            finished.complete(Unit)
                        }

                        override fun onFailure(error: IDJIError) {
                            failure = DroneException("copy", "copy_failed",
                                "The drone stopped sending this photo: ${errorCode(error)}")
                            finished.complete(Unit)
                        }
                    })
                    // A copy with no bytes for STALL_MS is given up.
                    while (!finished.isCompleted) {
                        // The check runs every 500 ms, so a stall is noticed between STALL_MS and
                        // about STALL_MS plus 500 ms after the last bytes.
                        if (System.currentTimeMillis() - lastByteAt > STALL_MS) {
                            failure = DroneException("copy", "copy_failed", "The drone stopped sending this photo.")
                            finished.complete(Unit)
                            break
                        }
                        delay(500)
                    }
                    // The block's value is the failure, or null when onFinish ended the wait.
                    failure
                }

                if (outcome != null) {
                    throw outcome
                }
                if (!complete) {
                    throw DroneException("copy", "copy_incomplete",
                        "The copy ended before the photo was complete.")
                }
            } finally {
                // A stalled or cancelled copy stops the drone's download, so it cannot disturb the
                // next one.
                if (!complete) runCatching { file.stopPullOriginalMediaFileFromCamera(null) }
                // Completing finished inside the lock lets a write in progress finish before the
                // close, and any later write sees the deferred completed and returns.
                synchronized(stream) {
                    finished.complete(Unit)
                    runCatching { stream.flush() }
                    runCatching { stream.close() }
                }
            }
        }

    /**
     * Files are cleared even when the manager was never enabled. The disable outcome is ignored.
     */
    override fun release() {
        if (mediaEnabled) {
            runCatching {
                MediaDataCenter.getInstance().mediaManager
                    .disable(object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {}
                        override fun onFailure(error: IDJIError) {}
                    })
            }
            mediaEnabled = false
        }
        files.clear()
    }

    // --- Plumbing -----------------------------------------------------------

    private fun fileOf(photo: CardPhoto): MediaFile {
        // The kept entry is used only while its name still matches. Otherwise the first entry with
        // the same name and size is taken, and file_gone is thrown if there is none.
        val kept = files[photo.index]
        if (kept != null && kept.fileName == photo.name) return kept
        // Fall back to name and size.
        return files.values.firstOrNull { it.fileName == photo.name && it.fileSize == photo.sizeBytes }
            ?: throw DroneException("copy", "file_gone", "This photo is no longer in the drone's list.")
    }

    /**
     * Builds a time in the device's default time zone. The code treats the drone's month as
     * 1-based and Calendar's as 0-based, so month 7 becomes index 6, July. A missing date or any
     * exception gives 0.
     */
    private fun capturedAt(file: MediaFile): Long {
        val d = file.date ?: return 0
        return runCatching {
            val c = Calendar.getInstance()
            c.set(d.year, d.month - 1, d.day, d.hour, d.minute, d.second)
            c.set(Calendar.MILLISECOND, 0)
            c.timeInMillis
        }.getOrDefault(0)
    }

    /**
     * A blank code, or an errorCode call that throws, falls back to dji_error.
     */
    internal fun errorCode(error: IDJIError): String =
        runCatching { error.errorCode() }.getOrNull()?.takeIf { it.isNotBlank() } ?: "dji_error"

    /** Runs a DJI callback-style call and waits for its single completion, but never past the timeout. */
    private suspend fun awaitCompletion(
        timeoutMs: Long,
        call: (CommonCallbacks.CompletionCallback) -> Unit
    ): String? {
        // Success resumes with the OK marker and a failure with its error code, so null is
        // returned only for success. A timeout returns whole seconds, so 10000 ms gives "no answer
        // after 10 s".
        val result = withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine<String> { cont ->
                call(object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        if (cont.isActive) { Log.i(TAG, "Completion received: success"); cont.resume(OK) }
                    }
                    override fun onFailure(error: IDJIError) {
                        Log.i(TAG, "Completion received: ${error.errorCode()}")
                        if (cont.isActive) cont.resume(error.errorCode())
                    }
                })
            }
        }
        if (result == null) {
            return "no answer after ${timeoutMs / 1000} s"
        }
        return if (result == OK) null else result
    }

    companion object {
        /**
         * Marks success inside awaitCompletion and is turned into null before it returns.
         */
        private const val OK = "\u0000ok"

        /**
         * Upper bounds in milliseconds for registration, drone detection, enabling the media
         * manager, XMP reads and list-state waits.
         */
        private const val REGISTER_WAIT_MS = 25_000L
        private const val CONNECT_WAIT_MS = 15_000L
        private const val ENABLE_TIMEOUT_MS = 10_000L
        private const val XMP_TIMEOUT_MS = 10_000L
        private const val STATE_WAIT_MS = 10_000L

        /** A copy with no bytes for this long is given up. */
        private const val STALL_MS = 30_000L

        /**
         * Pairs of package name and display name. Two packages share one display name, which
         * noDroneMessage merges.
         */
        private val FLIGHT_APPS = listOf(
            "com.dronelink.dronelink.dji" to "Dronelink",
            "dji.pilot2" to "DJI Pilot 2",
            "com.dji.industry.pilot" to "DJI Pilot 2",
            "dji.go.v5" to "DJI Fly",
            "com.dronedeploy.flight" to "DroneDeploy",
        )
    }
}
