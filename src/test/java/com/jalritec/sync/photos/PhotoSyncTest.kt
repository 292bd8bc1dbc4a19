/*
 * Runs SyncEngine end to end under Robolectric. TestApp supplies a drone card, a signed-in session
 * and a backend whose recorded job files, maps and workspaces the assertions read. Each test
 * writes photos onto the card and starts or resumes the engine. Because the engine works in the
 * background, each test then polls FlightStore through waitFor until the flights settle and the
 * engine is idle. Empty marker files on the card, such as fail-copy-<name> and fail-connect, make
 * a step fail on purpose. setUp resets singletons and signs in, so no store or engine state
 * carries from one test to the next.
 */
package com.jalritec.sync.photos

import com.jalritec.sync.TestApp
import com.jalritec.sync.TestApp.backend
import com.jalritec.sync.TestApp.context
import com.jalritec.sync.TestApp.waitFor
import com.jalritec.sync.photos.dji.DjiSdk
import com.jalritec.sync.photos.dji.DjiStatus
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Photo sync runs through SyncEngine on a fake drone's card, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhotoSyncTest {
    /**
     * A getter, so each use calls FlightStore.get again; this matters after resetSingletons in the
     * restart test.
     */
    private val store get() = FlightStore.get(context)
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        TestApp.resetSingletons()
        TestApp.signIn()
    }

    /**
     * Counts backend job files for jobId whose name starts with prefix; each test uses its own
     * prefix, so their photos are told apart.
     */
    private fun filesOf(jobId: String, prefix: String) =
        backend.jobFiles.count { it.get("job_id").asString == jobId && it.get("name").asString.startsWith(prefix) }

    /**
     * True only when exactly count flights exist, every one has its job settled and the engine is
     * idle, so no assertion reads a flight mid-run.
     */
    private fun settled(count: Int) = waitFor(what = "$count flights settled") {
        store.all().size == count && store.all().all { it.jobSettled } && !SyncEngine.isBusy()
    }

    @Test
    fun photosAreCopiedMatchedUploadedAndTheLocalCopiesGo() {
        val card = TestApp.card()
        // Three shots at one spot, ten seconds apart and an hour old, which form one flight.
        repeat(3) { TestApp.photo(card, "A_000$it.JPG", 51.5007, -0.1246, now - 3_600_000 + it * 10_000) }
        // five minutes later but far away: a flight of its own
        TestApp.photo(card, "A_0100.JPG", 52.3, 4.9, now - 3_300_000)

        SyncEngine.start(context, "test")
        settled(2)

        // The two flights are told apart by photo count: three photos for the matched flight, one
        // for the lone flight.
        val harbour = store.all().single { it.total == 3 }
        assertEquals("j1", harbour.job?.jobId)
        assertEquals(FlightJob.SOURCE_MATCHED, harbour.job?.source)
        assertTrue(harbour.allUploaded)
        // Once a photo is uploaded it has a file id and no local path, and the flight's photo
        // folder under filesDir is removed.
        assertTrue(harbour.photos.all { it.localPath == null && it.fileId != null })
        assertFalse(File(context.filesDir, "photos/${harbour.id}").exists())
        assertEquals(3, filesOf("j1", "A_000"))
        assertEquals("No map was started: this was not a mapping flight.", harbour.mapNote)
        // the lone flight matches no job and waits for the pilot, its photo kept on the controller
        val lone = store.all().single { it.total == 1 }
        assertNull(lone.job)
        assertEquals("No job exists at this place.", lone.jobNote)
        assertTrue(File(lone.photos.single().localPath!!).exists())
    }

    @Test
    fun aFailedCopyIsRetriedAndAJobChangeMovesTheUploads() {
        val card = TestApp.card()
        repeat(2) { TestApp.photo(card, "B_000$it.JPG", 51.5007, -0.1246, now - 7_200_000 + it * 10_000) }
        // An empty marker named fail-copy-B_0001.JPG makes copying that one photo fail; deleting
        // the marker later lets the retry succeed.
        val marker = File(card, "fail-copy-B_0001.JPG").apply { writeText("") }

        SyncEngine.start(context, "test")
        settled(1)
        val failed = store.all().single().photos.single { it.name == "B_0001.JPG" }
        assertEquals(PhotoState.FAILED, failed.state)
        // failedStep records which step broke, here the copy off the card.
        assertEquals("copy", failed.failedStep)

        marker.delete()
        val id = store.all().single().id
        // Retries the failed photos of this flight; the wait then holds until every photo is
        // uploaded and the engine is idle.
        SyncEngine.retryFailed(context, id)
        waitFor(what = "all uploaded") { store.flight(id)!!.allUploaded && !SyncEngine.isBusy() }
        assertEquals(2, filesOf("j1", "B_000"))

        // jobsFor suspends, hence runBlocking; the search for north returns exactly one job.
        val north = runBlocking { SyncEngine.jobsFor(context, id, "north") }.single()
        assertEquals("Solar Farm North", north.projectName)
        SyncEngine.chooseJob(context, id, north)
        // Choosing another job moves the uploads, so the wait holds until j1 has none of these
        // files and all are uploaded again.
        waitFor(what = "uploads moved") { store.flight(id)!!.allUploaded && filesOf("j1", "B_000") == 0 && !SyncEngine.isBusy() }
        assertEquals(2, filesOf("j2", "B_000"))
        assertEquals(FlightJob.SOURCE_PICKED, store.flight(id)!!.job!!.source)
    }

    /**
     * Twenty photos, each 0.0001 degree further north and five seconds after the one before,
     * enough to meet the twenty-photo count of a mapping flight.
     */
    private fun mappingFlight(prefix: String, lat: Double, lon: Double) {
        val card = TestApp.card()
        repeat(20) { TestApp.photo(card, "${prefix}_%04d.JPG".format(it), lat + it * 0.0001, lon, now - 5_400_000 + it * 5_000) }
    }

    @Test
    fun aMappingFlightStartsAMapAndSpendsACredit() {
        mappingFlight("M", 51.52, -0.10)
        SyncEngine.start(context, "test")
        waitFor(what = "map note") { store.all().singleOrNull()?.mapNote != null && !SyncEngine.isBusy() }

        val flight = store.all().single()
        assertTrue(flight.mappingFlight)
        assertEquals("j2", flight.job?.jobId)
        assertTrue(flight.mapNote!!, flight.mapId != null)
        // After one map is started, the workspace's credits read 1.
        assertEquals(1, backend.workspaces.getValue("w1").get("maps_credits_remaining").asInt)
    }

    @Test
    fun withoutCreditsNoMapStartsAndTheFlightSaysWhy() {
        // Signing in to w3 gives a workspace that, as the note below shows, has no map credits.
        TestApp.signIn(workspaceId = "w3")
        mappingFlight("N", 40.0, -3.7)
        SyncEngine.start(context, "test")
        waitFor(what = "map note") { store.all().singleOrNull()?.mapNote != null && !SyncEngine.isBusy() }

        assertEquals("No map was started: the workspace is out of map credits.", store.all().single().mapNote)
        // No map was recorded for job j5.
        assertTrue(backend.maps.none { it.get("job_id").asString == "j5" })
    }

    @Test
    fun uploadsContinueAfterARestart() {
        // Offline, the run copies both photos off the card, then waits for network with them held
        // in the store.
        TestApp.offline()
        val card = TestApp.card()
        repeat(2) { TestApp.photo(card, "R_000$it.JPG", 51.5007, -0.1246, now - 9_000_000 + it * 10_000) }
        SyncEngine.start(context, "test")
        waitFor(what = "waiting for network") { SyncEngine.state.value.waitingForNetwork && store.all().singleOrNull()?.copied == 2 }

        // the process ends; a new one starts with what the store kept on disk
        TestApp.resetSingletons()
        // fail-connect makes any new drone connection fail, so the uploads after the restart can
        // only come from photos the store kept on disk.
        File(card, "fail-connect").writeText("")
        TestApp.online()
        SyncEngine.resume(context)
        waitFor(what = "resumed uploads") { store.all().single().allUploaded && !SyncEngine.isBusy() }
        assertEquals(2, filesOf("j1", "R_000"))
    }

    @Test
    fun droneCheckPassesOnTheCardAndFailsAtConnectWithoutADrone() {
        val card = TestApp.card()
        TestApp.photo(card, "C_0001.JPG", 51.5007, -0.1246, now)
        val steps = mutableListOf<List<CheckStep>>()
        // DroneCheck reports its steps through the callback as it goes, so steps.last() is the
        // final list; with a card present, all four steps pass.
        runBlocking { DroneCheck.run(context) { steps += it } }
        assertEquals(4, steps.last().size)
        assertTrue(steps.last().toString(), steps.last().all { it.passed == true })

        File(card, "fail-connect").writeText("")
        runBlocking { DroneCheck.run(context) { steps += it } }
        // With fail-connect the check stops at its first step and reports only that failure.
        assertEquals(listOf(CheckStep("Connect to the drone", false, "No drone is connected.")), steps.last())
    }

    @Test
    fun withoutACardTheDjiPathIsRefusedAtRegistration() {
        // No card was made, so the SDK's registration fails; the run ends FAILED, with errorStep
        // set to connect.
        SyncEngine.start(context, "test")
        waitFor(what = "run failed") { SyncEngine.state.value.phase == EnginePhase.FAILED }

        assertEquals(DjiStatus.FAILED, DjiSdk.state.value.status)
        assertEquals("connect", SyncEngine.state.value.errorStep)
        assertTrue(SyncEngine.state.value.errorMessage!!, SyncEngine.state.value.errorMessage!!.contains("could not register"))
    }
}
