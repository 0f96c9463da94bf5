/*
 * Each test launches MainActivity, prepares rows through the app's repository, then drives the
 * Compose screens by visible text, content descriptions and semantics actions, and checks both the
 * screen and the stored rows. Teardown closes the activity and drops the database singleton, and
 * setup resets the last-opened speech, so tests can run in any order. Pickers and speech
 * recognition are answered through Robolectric's shadow activity, while toasts and media playback
 * are observed through its shadow classes.
 */
package com.melrinix.speechmakerandroid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackEntity
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechEditorViewModel
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechMakerViewModelFactory
import com.melrinix.speechmakerandroid.util.ReadabilityCalculator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

/** The speech editor, the recordings screen and the settings screen, driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
class EditorRecordingsSettingsTest {
    private lateinit var ui: UiDriver
    /**
     * Read from the current activity on each use, so it is valid only while the scenario is open.
     */
    private val app get() = ui.activity().application as SpeechMakerApplication

    @Before
    fun launch() {
        ui = UiDriver().launch()
        // Preferences outlive a test's database: a stale last-opened id would pin a fresh speech
        // to the "Continue rehearsing" card.
        runBlocking { app.preferencesRepository.setLastOpenedSpeechId(-1L) }
    }

    @After
    fun freshDatabaseForTheNextTest() {
        ui.scenario.close()
        // Clearing INSTANCE makes the next test's launch build a new SpeechDatabase instance.
        SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Takes the first emission of the flow as a snapshot of all speeches.
     */
    private fun speeches() = runBlocking { app.repository.allSpeeches.first() }

    private fun insert(speech: SpeechEntity) = runBlocking { app.repository.insertSpeech(speech) }

    /** Shows the one speech matching [title] in the list. */
    private fun search(title: String) {
        ui.type("Search", title)
        // Waits for the result count, because the list filters after the typed text settles.
        ui.waitUntil("1 listed") { ui.exists("1 results") }
    }

    private fun openEditor(title: String) {
        search(title)
        ui.click("Edit") // "Edit speech" on a card, "Edit" on the last-opened speech's card
        // Waits for the editor's script field, which shows the editor is open.
        ui.find("Speech Script")
    }

    private fun slider(range: ClosedFloatingPointRange<Float>): SemanticsNode =
        ui.nodes().first { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == range }

    private fun setSlider(range: ClosedFloatingPointRange<Float>, value: Float) {
        // Invokes the slider's SetProgress action as a drag would. The idle afterwards lets the
        // new value reach the state before the next step.
        slider(range).config[SemanticsActions.SetProgress].action!!.invoke(value)
        ui.idle()
    }

    @Test
    fun aNewSpeechIsWrittenScoredAndSavedToTheList() {
        // The trial's full access lets an unpaid account create.
        ui.find("15-Day Full Access Trial")
        // The extended FAB clears its content's semantics, so it is the one unlabelled button.
        ui.click(ui.nodes().single {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        })
        ui.find("Speech Script")
        val script = "Friends, the harbor is open again. We sail at dawn."
        ui.type("Title", "Harbor Toast")
        ui.type("Speech Script", script)
        // The expected label comes from the same calculator, so the check follows any change in
        // grading.
        ui.find("Grade Level: ${ReadabilityCalculator.calculate(script).gradeLabel}")
        ui.click("Save Speech")
        search("Harbor Toast")
        // Friends, the, harbor, is, open, again, We, sail, at and dawn make 10 words.
        ui.find("10 words")
        assertEquals(script, speeches().single { it.title == "Harbor Toast" }.content)
        // Saved twice, a new speech is one row.
        val editor = SpeechMakerViewModelFactory(app, 0L).create(SpeechEditorViewModel::class.java)
        editor.onTitleChange("Twice Saved")
        editor.onContentChange(script)
        var saves = 0
        // Each save bumps saves in its callback, and waiting for it + 1 makes the second save
        // start only after the first has finished.
        repeat(2) { editor.saveSpeech({ saves++ }); ui.waitUntil("saved") { saves == it + 1 } }
        assertEquals(1, speeches().count { it.title == "Twice Saved" })
    }

    @Test
    fun dictationFromTheTipsSectionFillsTheContextNote() {
        insert(SpeechEntity(title = "Dictation Probe", content = "Script stays."))
        openEditor("Dictation Probe")
        // Several controls carry the Dictate description; the last one in semantics order is the
        // one in the tips section.
        ui.click(ui.nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Dictate") }.last())
        val activity = ui.activity()
        val dictation = shadowOf(activity).nextStartedActivityForResult
        // Answers the recognizer activity that was just started with one recognized phrase.
        shadowOf(activity).receiveResult(dictation.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Given in 1863")))
        ui.idle()
        assertEquals("Given in 1863", ui.find("Historical Context").config[SemanticsProperties.EditableText].text)
        // The phrase fills the context note only and is not appended to the script.
        assertTrue(ui.exists("Script stays.") && !ui.exists("Script stays. Given"))
    }

    @Test
    fun anEditOfAnExistingSpeechIsSaved() {
        val id = insert(SpeechEntity(title = "Draft Toast", content = "Old words."))
        openEditor("Draft Toast")
        ui.type("Title", "Final Toast")
        ui.click("Save Speech")
        ui.waitUntil("saved") { speeches().any { it.id == id && it.title == "Final Toast" } }
    }

    @Test
    fun aStageCueLandsInTheTextAndLeavingAsksToDiscard() {
        val id = insert(SpeechEntity(title = "Cue Probe", content = "Hello there."))
        openEditor("Cue Probe")
        ui.click("Long Pause")
        // The cue is added on a new line after the existing text.
        ui.find("Hello there.\n[LONG PAUSE]")
        ui.click("Back")
        ui.find("Discard Changes?")
        // A plain match on Discard also finds the dialog title, so the node whose own text is
        // exactly Discard is clicked.
        ui.click(ui.all("Discard").first { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == "Discard" } })
        ui.find("Your speeches")
        // Discarding leaves the stored content as it was before the cue.
        assertEquals("Hello there.", speeches().single { it.id == id }.content)
    }

    @Test
    fun savingOnALockedAccountIsRefusedWithAMessage() {
        insert(SpeechEntity(title = "Locked Probe", content = "Seen by all.", isDefault = true))
        // The finally block restores the trial because preferences outlive the database between
        // tests.
        runBlocking { app.preferencesRepository.expireTrialForTesting() }
        try {
            openEditor("Locked Probe")
            ui.type("Title", "Locked Edit")
            ui.click("Save Speech")
            assertEquals("Saving needs Pro or an active trial.", ShadowToast.getTextOfLatestToast())
            assertTrue(speeches().none { it.title == "Locked Edit" })
        } finally {
            runBlocking { app.preferencesRepository.resetTrial() }
        }
    }

    @Test
    fun theRecordingsScreenListsPlaysAndDeletesATake() {
        val id = insert(SpeechEntity(title = "Take Probe", content = "One two three."))
        runBlocking { app.repository.insertAudienceFeedback(AudienceFeedbackEntity(speechId = id, reviewerName = "Eli", feedbackType = "REACTION", reactionType = "INSPIRING")) }
        // A 64-byte file at the recording path lets the test check later that deleting the take
        // removes it.
        val file = File(app.filesDir, "recordings/take.m4a").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        runBlocking { app.repository.insertRecording(RecordingEntity(speechId = id, fileName = file.name, filePath = file.path, durationMs = 65_000)) }
        // Registers a 65,000 ms duration for this path with the shadow MediaPlayer, so the player
        // can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(65_000, 0))
        search("Take Probe")
        ui.click("View practice recordings")
        ui.find("Audio take")
        // 65,000 ms is 1 minute 5 seconds, shown as 1:05.
        assertTrue(ui.exists("1:05"))
        // The rubric scores belong to reviews; a reaction shows none.
        assertTrue(ui.exists("Eli • INSPIRING") && !ui.exists("Clarity"))
        ui.click("Play take")
        // The play control's label switches to Pause take while playing.
        ui.find("Pause take")
        ui.click("Delete take")
        ui.find("No takes yet.")
        assertFalse(file.exists())
        assertTrue(runBlocking { app.repository.getRecordingsForSpeech(id).first() }.isEmpty())
    }

    @Test
    fun settingsDefaultsReachANewlyOpenedSpeech() {
        ui.click("App Settings")
        ui.find("Voice Speaking Rate")
        // The 0.5–2.0 range identifies the speaking-rate slider. The first switch on this screen
        // is the apply-to-all voice setting, as the stored applyTtsAll value checked below
        // confirms.
        setSlider(0.5f..2.0f, 1.5f)
        ui.click(ui.nodes().first { it.config.getOrNull(SemanticsProperties.Role) == Role.Switch })
        // The 0.1–1 range identifies the camera opacity slider.
        setSlider(0.1f..1f, 0.3f)
        val prefs = app.preferencesRepository
        ui.waitUntil("stored") {
            runBlocking { prefs.applyTtsAll.first() && prefs.globalTtsSpeed.first() == 1.5f && prefs.cameraOpacity.first() == 0.3f }
        }
        val speech = speeches().first()
        // A prompter opened after the change loads the stored defaults into its state.
        val prompter = SpeechMakerViewModelFactory(app, speech.id).create(PrompterViewModel::class.java)
        ui.waitUntil("prompter loaded") { prompter.uiState.value.speech != null }
        assertEquals(1.5f, prompter.uiState.value.ttsRate, 0.001f)
        assertEquals(0.3f, prompter.uiState.value.cameraBackdropOpacity, 0.001f)
    }

    @Test
    fun exportWritesAZipThatRestoreReadsBack() {
        val id = insert(SpeechEntity(title = "Backup Probe", content = "Keep me safe."))
        ui.click("App Settings")
        // Runs 30 idle passes so the settings screen has settled before its buttons are used.
        ui.idle(30)
        val activity = ui.activity()
        val zip = File(app.cacheDir, "backup.zip")
        // Robolectric cannot open a file descriptor for a file:// uri: hand the resolver a stream.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.fromFile(zip)) { FileOutputStream(zip) }
        ui.click("Export ZIP")
        val export = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.intent.action)
        // Returns the zip's file URI as if the user had picked it in the document picker.
        shadowOf(activity).receiveResult(export.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        ui.waitUntil("a toast") { ShadowToast.shownToastCount() > 0 }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Backup exported"))
        assertTrue(ZipFile(zip).use { it.size() > 0 })
        // The speech is deleted before the restore, so the restored row can only come from the
        // zip.
        runBlocking { app.repository.deleteSpeech(speeches().single { it.id == id }) }
        ui.click("Restore ZIP")
        val restore = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, restore.intent.action)
        shadowOf(activity).receiveResult(restore.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        // The restore runs in the background, so the check polls until the row is back.
        ui.waitUntil("restored") { speeches().any { it.title == "Backup Probe" && it.content == "Keep me safe." } }
    }

    @Test
    fun enterBetaProCodeLeavesTheAccountUnpaid() {
        ui.click("App Settings")
        // This path finds no purchase, so Pro stays off in both the billing state and the
        // preferences, and the trial label is still shown.
        ui.click("Enter Beta Pro Code")
        ui.find("No Pro purchase found")
        assertFalse(app.billingRepository.isProUser.value)
        assertFalse(runBlocking { app.preferencesRepository.isProUser.first() })
        assertTrue(ui.exists("Trial:"))
    }
}
