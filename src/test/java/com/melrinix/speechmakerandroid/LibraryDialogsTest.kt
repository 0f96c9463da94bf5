/*
 * Drives the library's More-menu dialogs through the launched activity and checks what they leave
 * in the speech repository and in AudienceLinkManager. Each test calls launch, which waits for the
 * seeded catalog count before acting. @After then closes the activity scenario and clears the
 * database singleton. Tests that change global state, such as system properties, the trial clock
 * or a hosted audience session, undo it in a finally block, so a failed assertion does not leak
 * that state into later tests.
 */
package com.melrinix.speechmakerandroid

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkManager
import com.melrinix.speechmakerandroid.audiencelink.AudienceRubricReview
import com.melrinix.speechmakerandroid.audiencelink.ReactionType
import com.melrinix.speechmakerandroid.data.catalog.DefaultCatalog
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The library's template, Speech Assistant and audience reviewer dialogs, driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
class LibraryDialogsTest {
    private lateinit var ui: UiDriver
    private val app get() = ApplicationProvider.getApplicationContext<SpeechMakerApplication>()

    private fun launch() {
        ui = UiDriver().launch()
        // Waiting for the "N speeches" label, with N the catalog size, means seeding has finished
        // before any dialog is opened.
        ui.find("${DefaultCatalog.allCatalogItems.size} speeches")
    }

    @After
    fun freshInstallForTheNextTest() {
        ui.scenario.close()
        // Clearing the private INSTANCE field by reflection makes the next test build a new
        // database instead of reusing this one.
        SpeechDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Blocks on the first emission of the speech flow, giving a snapshot of the repository at that
     * moment.
     */
    private fun speeches() = runBlocking { app.repository.allSpeeches.first() }


    @Test
    fun templateCreatesASpeechThatOpensInTheEditor() {
        launch()
        ui.openMoreMenu()
        ui.click("Create from template")
        ui.click("Book Report / Class Presentation")
        ui.find("Save Speech")
        ui.find("My Presentation on [Book/Topic Title]")
        // The title keeps its bracketed placeholder, and the copy must be a user speech, not one
        // of the default catalog items.
        assertTrue(speeches().any { it.title == "My Presentation on [Book/Topic Title]" && !it.isDefault })
    }

    @Test
    fun writerGeneratesADraftForAnOccasionAndSavesIt() {
        launch()
        ui.openMoreMenu()
        ui.click("Speech Assistant")
        ui.click("Wedding Toast (Best Man / Maid of Honor)")
        ui.type("Honoree or subject", "Sam and Alex")
        ui.click("Generate draft")
        ui.find("A Toast to Sam and Alex")
        ui.click("Use this draft")
        ui.find("Save Speech")
        // single fails if the draft was saved twice or not at all.
        val saved = speeches().single { it.title == "A Toast to Sam and Alex" }
        assertTrue(saved.content.contains("To Sam and Alex!"))
    }

    @Test
    fun reactionAndReviewFromTheReviewerDialogAreStoredByTheHostSession() {
        launch()
        // Reactions and reviews that arrive on parallel threads are all kept.
        val before = AudienceLinkManager.liveReactions.value.size to AudienceLinkManager.submittedReviews.value.size
        (1..4).map { thread { repeat(500) {
            AudienceLinkManager.postReaction(ReactionType.INSPIRING, 0)
            AudienceLinkManager.submitReview(AudienceRubricReview(reviewerName = "Ann", clarityScore = 5, engagementScore = 5, pacingScore = 5, eyeContactScore = 5))
        } } }.forEach { it.join() }
        // AudienceLinkManager is a shared object whose lists may already hold entries, so counts
        // are compared with the earlier ones: four threads of 500 posts each must add exactly 2000
        // to both lists.
        assertEquals(before.first + 2000 to before.second + 2000, AudienceLinkManager.liveReactions.value.size to AudienceLinkManager.submittedReviews.value.size)
        val speech = speeches().first()
        // Setting the repository before hosting is what lets the session write incoming feedback
        // for this speech to the database.
        AudienceLinkManager.repository = app.repository
        // This property and the URL override set below are both cleared again in finally.
        System.setProperty("audiencelink.host", "localhost")
        AudienceLinkManager.hostSession(speech.id, speech.title, "Speaker")
        try {
            ui.click("Ask Audience Reviewer")
            // The room code must be 8 characters; a shorter one does not join.
            ui.type("8-Digit Room Code", "ROOM123")
            ui.click("Join Presentation Room")
            assertFalse(ui.exists("Constructive notes"))
            // Nor does a host that can't be reached.
            System.setProperty("audiencelink.url", "http://localhost:1")
            // ROOM1234 has the required eight characters, so only the unreachable URL keeps this
            // attempt from joining.
            ui.type("8-Digit Room Code", "ROOM1234")
            ui.click("Join Presentation Room")
            // Gives the failed connection attempt time to finish before checking that the review
            // form is still absent.
            ui.idle(30)
            assertFalse(ui.exists("Constructive notes"))
            // With the URL pointed at the running session's address, the same code still in the
            // field now joins; serverUrl is filled by hostSession.
            System.setProperty("audiencelink.url", AudienceLinkManager.serverUrl.value!!)
            ui.click("Join Presentation Room")
            ui.find("Your Name")
            ui.type("Your Name", "Alex")
            ui.click("👍")
            ui.type("Constructive notes", "Strong opening")
            ui.click("Submit Detailed Peer Review")
            ui.waitUntil("feedback stored") {
                // Exactly two rows are expected, the reaction and the review; the 2000 earlier
                // posts came before the session existed and must not be stored for this speech.
                runBlocking { app.repository.getFeedbackForSpeech(speech.id).first() }.size == 2
            }
            val feedback = runBlocking { app.repository.getFeedbackForSpeech(speech.id).first() }
            val reaction = feedback.single { it.feedbackType == "REACTION" }
            // The thumbs-up button is stored as the GREAT_POINT reaction, credited to the name
            // typed in the dialog.
            assertEquals("GREAT_POINT" to "Alex", reaction.reactionType to reaction.reviewerName)
            val review = feedback.single { it.feedbackType == "RUBRIC" }
            // The test touches no score, so each of the four rubric scores is submitted at 4.
            assertEquals(listOf(4, 4, 4, 4), listOf(review.clarityScore, review.engagementScore, review.pacingScore, review.eyeContactScore))
            assertEquals("Alex" to "Strong opening", review.reviewerName to review.comment)
            ui.waitUntil("dialog closed") { !ui.exists("Submit Detailed Peer Review") }
        } finally {
            // Ending the session and clearing both properties keeps a failure above from leaving a
            // live server or overrides for later tests.
            AudienceLinkManager.endSession()
            System.clearProperty("audiencelink.url")
            System.clearProperty("audiencelink.host")
        }
    }

    @Test
    fun lockedAccountGetsTheUpgradePathFromTemplateAndWriter() {
        // Expiring the trial before launch makes the activity start locked; resetTrial in finally
        // restores the trial.
        runBlocking { app.preferencesRepository.expireTrialForTesting() }
        try {
            launch()
            ui.find("15-Day Free Trial Ended")
            ui.openMoreMenu()
            ui.click("Create from template")
            // When the account is locked, the template entry opens the upgrade dialog instead of
            // the template list, and the store offers no products here.
            ui.find("No Pro products are available")
            assertFalse(ui.exists("Book Report / Class Presentation"))
            // The dialog has to be closed before the More menu can be opened again.
            ui.click("Close")
            ui.openMoreMenu()
            ui.click("Speech Assistant")
            ui.find("No Pro products are available")
            assertFalse(ui.exists("Generate draft"))
        } finally {
            runBlocking { app.preferencesRepository.resetTrial() }
        }
    }
}
