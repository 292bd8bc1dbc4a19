package com.jalritec.sync.photos

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val TAG = "JalriTec_FlightStore"

/**
 * Holds flights in memory and mirrors every change to a small JSON file per flight, so
 * flights survive the app being closed.
 *
 * Each instance is bound to ONE folder.
 *
 * Thread-safe. `.get(context)` hands out a single shared instance for the app.
 */
class FlightStore private constructor(private val folder: File) {

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built store once another
         * thread has published it.
         */
        @Volatile
        private var instance: FlightStore? = null

        /** The one shared store for the whole app. */
        fun get(context: Context): FlightStore {
            // Check again inside the lock so two threads racing on first use still create only one
            // store.
            return instance ?: synchronized(this) {
                // Application context, so the shared store never keeps an Activity alive.
                instance ?: FlightStore(File(context.applicationContext.filesDir, "flights"))
                    .also { instance = it }
            }
        }
    }

    private val gson = Gson()
    private val lock = Any()
    private val _flights = MutableStateFlow<List<FlightRecord>>(emptyList())

    /** Every flight. */
    val flights: StateFlow<List<FlightRecord>> = _flights

    init {
        folder.mkdirs()
        // Runs once per instance, so flights are read from disk only when the shared store is
        // first created.
        _flights.value = load()
    }

    /** All flights. */
    fun all(): List<FlightRecord> = _flights.value

    /** The one flight with this id, if it exists. */
    fun flight(id: String): FlightRecord? = _flights.value.firstOrNull { it.id == id }

    /** Every photo key already filed anywhere for this workspace. */
    fun knownPhotoKeys(workspaceId: String): Set<String> = _flights.value
        .filter { it.workspaceId == workspaceId }
        .flatMap { it.photos }
        .map { it.key }
        .toSet()

    /** Add a flight, or replace it if one with the same id already exists. */
    fun put(flight: FlightRecord) = synchronized(lock) {
        val current = _flights.value
        // Replacing in place keeps the flight's position in the list, while new flights go at the
        // end.
        _flights.value = if (current.any { it.id == flight.id }) {
            current.map { if (it.id == flight.id) flight else it }
        } else {
            current + flight
        }
        // Saving inside the lock stops two writes of the same flight from overlapping on disk.
        save(flight)
    }

    /**
     * Change one flight and save it. The function receives the flight as it stood at
     * that moment, so callers edit the current value rather than one they read earlier.
     */
    fun update(id: String, change: (FlightRecord) -> FlightRecord): FlightRecord? =
        synchronized(lock) {
            // An unknown id returns null without calling change, and nothing is saved.
            val existing = _flights.value.firstOrNull { it.id == id } ?: return null
            val updated = change(existing)
            _flights.value = _flights.value.map { if (it.id == id) updated else it }
            save(updated)
            updated
        }

    /** Change one photo inside a flight. */
    fun updatePhoto(
        flightId: String,
        key: String,
        change: (PhotoRecord) -> PhotoRecord,
    ): FlightRecord? = update(flightId) { flight ->
        flight.copy(photos = flight.photos.map { if (it.key == key) change(it) else it })
    }

    // --- Disk ---------------------------------------------------------------

    private fun save(flight: FlightRecord) {
        try {
            val target = File(folder, "${flight.id}.json")
            val scratch = File(folder, "${flight.id}.json.tmp")
            scratch.writeText(gson.toJson(flight))
            // If the rename fails, the target is written directly. The scratch file never matches
            // the ".json" filter in load either way.
            if (!scratch.renameTo(target)) {
                target.writeText(gson.toJson(flight))
                scratch.delete()
            }
        } catch (e: Exception) {
            // A failed save is only logged, so the in-memory change stays even though the disk
            // copy may be older.
            Log.e(TAG, "Could not save flight ${flight.id}", e)
        }
    }

    private fun load(): List<FlightRecord> {
        // listFiles gives null when the folder cannot be read, which is treated as no flights.
        val files = folder.listFiles { f -> f.name.endsWith(".json") } ?: return emptyList()
        return files.mapNotNull { file ->
            try {
                // fromJson can return null, for example for an empty file, and such files are
                // skipped.
                gson.fromJson(file.readText(), FlightRecord::class.java)?.normalise()
            } catch (e: Exception) {
                Log.e(TAG, "Could not read ${file.name}", e)
                null
            }
        }
    }

    /**
     * Gson fills absent fields with null, which Kotlin does not allow, so fill them here.
     * Records without an id, workspace or photo list are dropped.
     */
    private fun FlightRecord.normalise(): FlightRecord? {
        if (id == null || workspaceId == null || photos == null) return null
        return copy(
            jobChoices = jobChoices ?: emptyList(),
            photos = photos.map { it.copy(state = it.state ?: PhotoState.WAITING) },
            mapProfile = FlightRecord.MAP_PROFILE_3D,
        )
    }
}
