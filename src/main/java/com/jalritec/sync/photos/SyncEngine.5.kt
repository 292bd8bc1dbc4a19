package com.jalritec.sync.photos

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel

// This file is an excerpt of the SyncEngine object. It shows the code that loads the
// saved sync session and the code that settles a single flight's job, retrying on failure.
// Members used here, declared in other parts of the object:
//   private var session: SyncSession?
//   internal fun repo(): JobRepository
//   private suspend fun decideJob(flight: FlightRecord)
//   suspend fun finishIfDone(flightId: String)
object SyncEngine {

    private const val TAG = "JalriTec_SyncEngine"

    internal lateinit var store: FlightStore
    @Volatile private var repository: JobRepository? = null

    // Flights whose job is currently being looked up. Keeps a second lookup from
    // starting while one is still running.
    internal val settling: MutableSet<String> = mutableSetOf()

    /**
     * Conflated: repeated sends collapse into one pending signal, and trySend never suspends.
     */
    internal val kick = Channel<Unit>(Channel.CONFLATED)

    /** Loads the session and keeps it. Null until a workspace is chosen or when loading fails. */
    internal suspend fun loadSession(): SyncSession? {
        if (!repo().workspaceChosen()) return null
        // A failed load is not kept, so the next call tries again.
        return session ?: try {
            repo().session().also { session = it }
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            Log.w(TAG, "Could not load the session", e)
            null
        }
    }

    // ---------------- Job selection ----------------
    //
    // Decides the job of one flight. A failed lookup is retried after a pause, up to 20
    // attempts; a lookup the server refuses is not retried.

    internal suspend fun settleJob(flightId: String) {
        if (!repo().workspaceChosen()) return
        // add returns false when the flight is already present, so a concurrent call for the same
        // flight returns here without waiting.
        if (!settling.add(flightId)) return
        try {
            for (attempt in 1..20) {
                // The flight is re-read on every attempt so that changes made during the pause end
                // the loop.
                val flight = store.flight(flightId) ?: return
                if (flight.jobSettled || flight.skipped) return   // picked in the meantime

                val error = try {
                    decideJob(flight)
                    kick.trySend(Unit)
                    finishIfDone(flightId)
                    null
                } catch (e: CancellationException) { throw e }
                  catch (e: Exception) { e }

                if (error == null) {
                    return
                }
                // Only the first failed attempt is reported.
                Log.w(TAG, "Could not settle the job, attempt $attempt", error)
                if (attempt == 1) {
                    SyncReport.failure("job_lookup_failed", error, mapOf("flight_id" to flightId))
                }
                // Only 4xx codes stop retrying; 5xx and non-ApiException failures are retried.
                val serverRefused = error is ApiException && error.httpCode in 400..499
                store.update(flightId) { f ->
                    f.copy(
                        lastError = if (serverRefused) {
                            "JalriTec did not allow this: ${error.message} " +
                                "You can still choose a job by hand."
                        } else {
                            "No connection to JalriTec. The job is picked as soon as the connection is back."
                        },
                        skipped = serverRefused,   // later calls leave the flight alone
                    )
                }
                if (serverRefused) return
                // After the 20th failure the pause still runs, so a flight that never settles
                // holds its settling entry for about 20 × 15 s = 300 s.
                delay(15_000L)
            }
        } finally {
            // Runs on return, failure and cancellation alike, so a later call can settle the
            // flight again.
            settling.remove(flightId)
        }
    }
}
