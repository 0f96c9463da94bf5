/*
 * Three Robolectric tests, each covering one path: a string resolved through the app's generated R
 * class, the word, sentence and grade results of ReadabilityCalculator, and how SpeechCueParser
 * splits a line into text and cue segments.
 */
package com.melrinix.speechmakerandroid

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrinix.speechmakerandroid.util.CueType
import com.melrinix.speechmakerandroid.util.PrompterSegment
import com.melrinix.speechmakerandroid.util.ReadabilityCalculator
import com.melrinix.speechmakerandroid.util.SpeechCue
import com.melrinix.speechmakerandroid.util.SpeechCueParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BuildTest {
    @Test
    fun stringResourceLoadsThroughTheAppsRId() {
        val context = ApplicationProvider.getApplicationContext<SpeechMakerApplication>()
        assertEquals("Export PDF", context.getString(R.string.action_export_pdf))
    }

    @Test
    fun readabilityCountsWordsSentencesAndGrade() {
        // The bracketed cue is not counted. The eight words are The, cat, sat, The, dog, ran, away
        // and quickly, and the period and the exclamation mark end two sentences.
        val score = ReadabilityCalculator.calculate("The cat sat. [PAUSE] The dog ran away quickly!")
        assertEquals(8, score.wordCount)
        assertEquals(2, score.sentenceCount)
        assertEquals("Grade 1 • Early Reader", score.gradeLabel)
        // A cue plus a bare number counts as no content, so the label replaces the grade.
        assertEquals("No script content", ReadabilityCalculator.calculate("[SMILE] 42").gradeLabel)
    }

    @Test
    fun cueParserSplitsTextAndCues() {
        // The 15s pause comes back as a cue with 10 seconds and its label, and an unrecognised
        // bracket becomes a NOTE. The spaces around each cue stay in the text segments.
        assertEquals(
            listOf(
                PrompterSegment.Text("Hello "),
                PrompterSegment.Cue(SpeechCue(CueType.PAUSE, "Pause (10s)", 10)),
                PrompterSegment.Text(" world "),
                PrompterSegment.Cue(SpeechCue(CueType.NOTE, "wave"))
            ),
            SpeechCueParser.parseLineSegments("Hello [PAUSE 15s] world [wave]")
        )
    }
}
