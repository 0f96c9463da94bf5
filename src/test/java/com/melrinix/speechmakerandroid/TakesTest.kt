/*
 * Records practice takes from the prompter and checks what is saved, using a MediaRecorder shadow
 * that writes bytes on stop so that saved files are not empty. openSpeech inserts a speech,
 * launches the activity, searches for its title and opens the prompter from the single card,
 * returning the driver and the speech id. Further tests host an Audience Link session and post to
 * it over HTTP, and run the Q&A timer. Permissions are granted or denied on the application before
 * the prompter opens. @After closes the scenario and clears the database singleton.
 */
package com.melrinix.speechmakerandroid

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast

/** Practice takes (audio, video, critique) and the prompter's Audience Link and Q&A, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [TakesTest.Microphone::class])
class TakesTest {
    /** The microphone: Robolectric's recorder writes nothing, so this one fills its output file. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        public override fun stop() {
            // The base shadow's stop runs first, then 4096 bytes are written to the output path
            // set on the recorder.
            super.stop()
            File(outputPath).writeBytes(ByteArray(4096) { it.toByte() })
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SpeechMakerApplication>()
    private lateinit var ui: UiDriver

    private fun openSpeech(title: String, content: String): Pair<UiDriver, Long> {
        val id = runBlocking { app.repository.insertSpeech(SpeechEntity(title = title, content = content)) }
        // The field is assigned here as well as returned, so @After can close the scenario even
        // though tests destructure their own ui.
        ui = UiDriver().launch()
        ui.type("Search", title)
        // Waiting for "1 speech" ensures the click below hits the one matching card's Prompter
        // button.
        ui.waitUntil("1 listed") { ui.exists("1 speech") }
        ui.click("Prompter")
        ui.find("Rehearsal")
        return ui to id
    }

    @After
    fun freshDatabaseForTheNextTest() {
        ui.scenario.close()
        SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun takes(id: Long) = runBlocking { app.repository.getRecordingsForSpeech(id).first() }

    /**
     * Joins all text entries of a node, separated by ", ", for exact comparison.
     */
    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    private fun clickExactly(ui: UiDriver, label: String) {
        // ui.all may return nodes whose text only contains the label, so only a node whose whole
        // text equals it is waited for and clicked.
        ui.waitUntil("'$label'") { ui.all(label).any { text(it) == label } }
        ui.click(ui.all(label).first { text(it) == label })
    }

    @Test
    fun audioTakeAfterCountdownIsSavedWithItsFileAndCritique() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val (ui, id) = openSpeech("Harbour Talk", "Friends, the harbour needs us. Um, we clean it together.")
        clickExactly(ui, "Record")
        assertFalse("the countdown runs first", ui.exists("AUDIO REC"))
        ui.find("AUDIO REC")
        // Lets the take run for a while before it is stopped.
        ui.idle(70)
        clickExactly(ui, "Stop")

        ui.find("Audio take saved")
        ui.click("View Critique")
        ui.find("Pacing Score")
        // The script's single "Um," is listed lower-cased as "um" with a count of one.
        ui.find("\"um\" (1×)")
        val take = takes(id).single()
        assertFalse(take.isVideo)
        assertTrue(File(take.filePath).length() > 0)
        // Audio files are saved under filesDir/recordings.
        assertEquals(File(app.filesDir, "recordings"), File(take.filePath).parentFile)
    }

    @Test
    fun aTakeLeftForAnotherScreenEndsAndIsNotShownAsRecording() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val (ui, id) = openSpeech("Away Talk", "We leave the prompter in the middle of a take.")
        clickExactly(ui, "Record")
        ui.find("AUDIO REC")
        ui.click("More")
        ui.click("Recordings")
        // Leaving the prompter mid-take ends it, and the recordings list shows nothing because no
        // take was saved.
        ui.find("No takes yet.")
        ui.activity().onBackPressedDispatcher.onBackPressed()
        ui.find("Rehearsal")
        ui.idle(70)
        // After going back and idling, the prompter must not show a running recording, and no take
        // is stored.
        assertFalse(ui.exists("AUDIO REC"))
        assertTrue(takes(id).isEmpty())
    }

    @Test
    fun videoTakeInCameraModeWithinTheTrialIsSavedAsVideo() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val (ui, id) = openSpeech("Camera Talk", "Look into the lens and speak clearly to everyone.")
        ui.click("Enable Camera")
        // Camera mode comes first, so "Video" starts a video take instead of an audio one.
        clickExactly(ui, "Video")
        ui.find("VIDEO REC")
        ui.idle(70)
        clickExactly(ui, "Stop")

        ui.find("Video take saved")
        val take = takes(id).single()
        assertTrue(take.isVideo)
        // The shadow's bytes are what make the .mp4 file non-empty.
        assertTrue(take.filePath.endsWith(".mp4") && File(take.filePath).length() > 0)
    }

    @Test
    fun withoutMicrophonePermissionTheTakeDoesNotStartAndTheUserIsTold() {
        shadowOf(app).denyPermissions(RECORD_AUDIO)
        val (ui, id) = openSpeech("Quiet Talk", "Nothing is heard without a microphone.")
        clickExactly(ui, "Record")
        // A long idle, so the permission request has been made by the time it is read.
        ui.idle(260)

        // The activity must have asked for RECORD_AUDIO alone.
        val request = shadowOf(ui.activity()).lastRequestedPermission
        assertArrayEquals(arrayOf(RECORD_AUDIO), request.requestedPermissions)
        // The denial is delivered by hand, as if the user refused the dialog.
        ui.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ui.idle(80)
        assertFalse(ui.exists("AUDIO REC"))
        assertTrue(takes(id).isEmpty())
        // A toast naming the microphone permission tells the user why nothing started.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Microphone permission"))
    }

    @Test
    fun hostedSessionShowsLinkAndQrAndStoresAudienceFeedback() {
        System.setProperty("audiencelink.host", "localhost")
        val (ui, id) = openSpeech("Town Hall", "Neighbours, our park deserves better lighting.")
        ui.click("Rehearsal")
        ui.click("Audience Link")
        ui.find("Audience Link QR code")
        // The node showing the link holds the server's base URL, to which the API paths are
        // appended.
        val url = text(ui.find("http://localhost:"))

        // Posts the JSON body, returns the HTTP status and then disconnects.
        fun post(path: String, json: String) = (URL(url + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(json.toByteArray()) }
            responseCode.also { disconnect() }
        }
        // A reaction and a review are sent as audience members would send them, and both must be
        // accepted with 200.
        assertEquals(200, post("/api/react", """{"type":"INSPIRING","reviewer":"Ann"}"""))
        assertEquals(200, post("/api/review", """{"reviewer":"Bo","clarity":5,"comment":"Loved the opening"}"""))

        // Both appear on the host's screen, the reaction as its type and the reviewer's name.
        ui.find("Inspiring • Ann")
        ui.find("Loved the opening")
        val feedback = { runBlocking { app.repository.getFeedbackForSpeech(id).first() } }
        ui.waitUntil("feedback stored") { feedback().size == 2 }
        // One row of each type is stored for the speech.
        assertEquals(setOf("REACTION", "RUBRIC"), feedback().map { it.feedbackType }.toSet())
        ui.click("End Session")
        // Opened again after its end, the link is a running session, not the ended one.
        ui.click("Rehearsal")
        ui.click("Audience Link")
        // A fresh link is read from the screen, and its status endpoint must answer, showing the
        // session was started again rather than left ended.
        val again = URL(text(ui.find("http://localhost:")) + "/api/status").openConnection() as HttpURLConnection
        assertEquals(200, again.responseCode)
        ui.click("End Session")
    }

    @Test
    fun qnaListsQuestionsFromTheSpeechAndTheTimerCountsDown() {
        val (ui, _) = openSpeech("Ocean Cleanup", "Plastic drifts for years. Plastic harms fish, so nets must change.")
        ui.click("Rehearsal")
        ui.click("Q & A")
        // The questions quote words of the title, 'Ocean' and 'Cleanup'.
        ui.find("your discussion of 'Ocean'")
        ui.find("'Cleanup'")
        // The timer starts at one minute.
        ui.find("01:00")
        clickExactly(ui, "Start")
        // Once started, it counts down to 00:58.
        ui.find("00:58")
        clickExactly(ui, "Pause")
        // The exact paused value is not known, so the node starting with 00:5 is read and its text
        // kept.
        val paused = text(ui.find("00:5"))
        ui.idle(130)
        // After 130 idle rounds, the paused time must be unchanged.
        assertTrue("paused at $paused", ui.exists(paused))
        clickExactly(ui, "Reset")
        // Reset returns the timer to one minute.
        ui.find("01:00")
    }
}
