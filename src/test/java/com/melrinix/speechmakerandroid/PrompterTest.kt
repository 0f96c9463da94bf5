/*
 * Opens the prompter on a six-sentence speech through the library and checks scrolling, speed and
 * mirror settings, editing, read-aloud, voice follow and pinch zoom. open inserts the speech,
 * launches the activity, pauses Robolectric's Choreographer and reaches the prompter through a
 * search for "Probe". It also keeps the speech id that stored() reads back from the repository.
 * The small 320×640 dp screen keeps the long sentences taller than the view. @After closes the
 * scenario and clears the database singleton.
 */
package com.melrinix.speechmakerandroid

import android.Manifest.permission.RECORD_AUDIO
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.screens.FontZoomHandler
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechMakerViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** The prompter, opened from the speech list through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h640dp")
class PrompterTest {
    private val app = ApplicationProvider.getApplicationContext<SpeechMakerApplication>()
    private lateinit var ui: UiDriver
    /**
     * Set by open to the inserted speech's row id.
     */
    private var id = 0L

    // Long sentences, so the list is taller than the screen.
    private val sentences = listOf("Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot").map { w ->
        "$w opens this sentence and $w keeps talking about $w until the line wraps several times over."
    }

    private fun open(title: String = "Prompter Probe") {
        // The sentences are joined with single spaces into one script, and the read-aloud and
        // voice tests expect each one back as its own sentence.
        id = runBlocking { app.repository.insertSpeech(SpeechEntity(title = title, content = sentences.joinToString(" "))) }
        ui = UiDriver().launch()
        // Frames only as the driver advances the clock: auto-scroll asks for a frame every frame.
        ShadowChoreographer.setPaused(true)
        // The search term is fixed, so any title passed to open must contain "Probe" to be listed.
        ui.type("Search", "Probe")
        ui.click(title)
        ui.find("Rehearsal")
    }

    @After
    fun freshDatabaseForTheNextTest() {
        ui.scenario.close()
        SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun top(text: String) = ui.find(text).boundsInRoot.top

    /**
     * Fails with a null-pointer error if the speech is no longer in the repository.
     */
    private fun stored() = runBlocking { app.repository.getSpeech(id)!! }

    @Test
    fun autoScrollMovesTheListAndPauses() {
        open()
        val start = top(sentences[0])
        ui.click("Scroll")
        // The countdown before auto-scroll gets a much longer wait than the default.
        ui.waitUntil("the countdown", 60_000) { ui.exists("Pause") }
        // A move of more than 50 px upward counts as scrolling.
        ui.waitUntil("the list scrolled") { top(sentences[0]) < start - 50 }
        ui.click("Pause")
        ui.idle()
        val paused = top(sentences[0])
        ui.idle(30)
        // After the pause has settled, 30 more idle rounds must leave the first sentence where it
        // was.
        assertEquals(paused, top(sentences[0]))
    }

    @Test
    fun speedKeysAndMirrorPersistOnTheSpeech() {
        open()
        ui.key(KeyEvent.KEYCODE_DPAD_UP)
        // One DPAD_UP step raises the speed by one, to 4.
        ui.find("Faster: Speed 4 (145 WPM)")
        ui.waitUntil("speed 4 saved") { stored().scrollSpeed == 4 }
        ui.key(KeyEvent.KEYCODE_PAGE_DOWN)
        ui.key(KeyEvent.KEYCODE_PAGE_DOWN)
        // Each PAGE_DOWN lowers it by one: 4, then 3, then 2.
        ui.waitUntil("speed 2 saved") { stored().scrollSpeed == 2 }

        ui.click("Mirror")
        ui.waitUntil("mirror saved") { stored().isMirroredHorizontal }
    }

    @Test
    fun anEditMadeFromThePrompterShowsThereAndSurvivesASpeedChange() {
        open()
        ui.click("More")
        ui.click("Edit")
        ui.type("Speech Script", "Golf replaces every line.")
        ui.click("Save Speech")
        ui.find("Golf replaces every line.")
        ui.key(KeyEvent.KEYCODE_DPAD_UP)
        // The speed change saves the speech again, and the check below shows it did not write back
        // the script as it was before the edit.
        ui.waitUntil("speed 4 saved") { stored().scrollSpeed == 4 }
        assertEquals("Golf replaces every line.", stored().content)
    }

    @Test
    fun readAloudSpeaksSentenceAfterSentence() {
        open()
        ui.click("Listen")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // One utterance per sentence, so six in all, in script order.
        ui.waitUntil("every sentence spoken") { tts.spokenTextList.size == sentences.size }
        assertEquals(sentences, tts.spokenTextList)
    }

    @Test
    fun recognisedPhraseMovesVoiceFollowToTheMatchingSentence() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        open()
        val listTop = top(sentences[0])
        ui.click("Voice")
        ui.waitUntil("listening") { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        ui.idle()
        val heard = Bundle().apply {
            // "then delta keeps talking" shares its words with the Delta sentence, index 3.
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("then delta keeps talking"))
        }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        // The sentence before the match scrolls to the top, so the match shows below it.
        ui.waitUntil("Charlie at the top") { ui.exists(sentences[2]) && top(sentences[2]) <= listTop + 1 }
        // A fatal error, such as a refused microphone, stops listening instead of restarting it.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A restart would start the recognizer with a new intent, so the same last intent after
        // the error shows that listening was not restarted.
        val lastStart = recognizer.lastRecognizerIntent
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        ui.idle(30)
        assertSame(lastStart, recognizer.lastRecognizerIntent)
    }

    @Test
    fun aSlowPinchStillGrowsTheFont() {
        open()
        // A separate view model for the same speech id, built with the app's factory, takes the
        // pinch directly instead of a gesture.
        val prompter = SpeechMakerViewModelFactory(app, id).create(PrompterViewModel::class.java)
        ui.waitUntil("prompter loaded") { prompter.uiState.value.speech != null }
        val start = prompter.uiState.value.fontSizeSp
        // The State wrapper reads uiState on each access, so the handler always sees the current
        // font size.
        val pinch = FontZoomHandler(prompter, object : State<PrompterUiState> { override val value get() = prompter.uiState.value })
        // Ten steps of 1.01 compound to about 1.105; each step alone is tiny, yet together they
        // must enlarge the font.
        repeat(10) { pinch(1.01f, Offset.Zero, 0f) }
        assertTrue(prompter.uiState.value.fontSizeSp > start)
    }
}
