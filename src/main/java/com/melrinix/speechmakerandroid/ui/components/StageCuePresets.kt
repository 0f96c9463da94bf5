/*
 * Builds the grid of cue buttons for a chosen preset. getCuesForPreset returns three rows of four
 * CueButtonData, with nine fixed cues for the preset and the user's three custom cues filling the
 * last three slots of the final row. Blank custom texts fall back to placeholder labels, and each
 * custom cue's bracket text is its label in upper case. CuePreset picks the branch, and
 * CueButtonData carries what each button shows and inserts.
 */
package com.melrinix.speechmakerandroid.ui.components

/**
 * Each value is handled by exactly one branch of the exhaustive when in getCuesForPreset, so
 * adding a value means adding a matching branch there.
 */
enum class CuePreset { SPEECH, THEATER, MUSIC, POETRY, SCREENPLAY }

/** label is shown on the button; cue is the tag text inserted between brackets. */
data class CueButtonData(val label: String, val cue: String, val isCustom: Boolean = false)

/**
 * Holds no state, so every call builds fresh lists from its arguments alone.
 */
object StageCuePresets {
    /**
     * Returns rows in display order, and each row holds four buttons. The three custom arguments
     * are used as typed except for the blank fallback and upper-casing of their cue text.
     */
    fun getCuesForPreset(
        preset: CuePreset, 
        custom1: String, 
        custom2: String, 
        custom3: String
    ): List<List<CueButtonData>> {
        
        // ifBlank treats empty and whitespace-only text alike, so "   " becomes the label "Custom
        // 1" with the cue "CUSTOM 1".
        val c1 = custom1.ifBlank { "Custom 1" }
        val c2 = custom2.ifBlank { "Custom 2" }
        val c3 = custom3.ifBlank { "Custom 3" }

        // Built once before the when so that every preset ends with the same three custom buttons.
        // A typed "clap" gives label "clap" and cue "CLAP", flagged isCustom so callers can tell
        // it from a fixed cue.
        val customButtons = listOf(
            CueButtonData(c1, c1.uppercase(), isCustom = true),
            CueButtonData(c2, c2.uppercase(), isCustom = true),
            CueButtonData(c3, c3.uppercase(), isCustom = true)
        )

        // Every branch keeps the same shape: two rows of four fixed cues, then one fixed cue
        // followed by custom buttons 0, 1 and 2. This gives 9 fixed plus 3 custom buttons per
        // preset.
        return when (preset) {
            // For fixed cues the cue text is the label in upper case with spaces kept, so "Long
            // Pause" inserts "LONG PAUSE".
            CuePreset.SPEECH -> listOf(
                listOf(
                    CueButtonData("Long Pause", "LONG PAUSE"),
                    CueButtonData("Short Pause", "SHORT PAUSE"),
                    CueButtonData("Look Up", "LOOK UP"),
                    CueButtonData("Smile", "SMILE")
                ),
                listOf(
                    CueButtonData("Serious", "SERIOUS"),
                    CueButtonData("Slow Down", "SLOW DOWN"),
                    CueButtonData("Emphasize", "EMPHASIZE"),
                    CueButtonData("Nod Yes", "NOD YES")
                ),
                listOf(
                    CueButtonData("Nod No", "NOD NO"),
                    customButtons[0],
                    customButtons[1],
                    customButtons[2]
                )
            )
            CuePreset.THEATER -> listOf(
                listOf(
                    CueButtonData("Enter Stage", "ENTER STAGE"),
                    CueButtonData("Exit Stage", "EXIT STAGE"),
                    CueButtonData("Aside", "ASIDE"),
                    CueButtonData("Whisper", "WHISPER")
                ),
                listOf(
                    CueButtonData("Shout", "SHOUT"),
                    CueButtonData("Dramatic Pause", "DRAMATIC PAUSE"),
                    CueButtonData("Turn to Crowd", "TURN TO CROWD"),
                    CueButtonData("Freeze", "FREEZE")
                ),
                listOf(
                    CueButtonData("Step Forward", "STEP FORWARD"),
                    customButtons[0],
                    customButtons[1],
                    customButtons[2]
                )
            )
            CuePreset.MUSIC -> listOf(
                listOf(
                    CueButtonData("Intro", "INTRO"),
                    CueButtonData("Verse", "VERSE"),
                    CueButtonData("Chorus", "CHORUS"),
                    CueButtonData("Bridge", "BRIDGE")
                ),
                listOf(
                    CueButtonData("Guitar Solo", "GUITAR SOLO"),
                    CueButtonData("Hold Note", "HOLD NOTE"),
                    CueButtonData("Deep Breath", "DEEP BREATH"),
                    CueButtonData("Fade Out", "FADE OUT")
                ),
                listOf(
                    CueButtonData("Key Change", "KEY CHANGE"),
                    customButtons[0],
                    customButtons[1],
                    customButtons[2]
                )
            )
            CuePreset.POETRY -> listOf(
                listOf(
                    CueButtonData("Stanza", "STANZA"),
                    CueButtonData("Breath", "BREATH"),
                    CueButtonData("Softly", "SOFTLY"),
                    CueButtonData("Crescendo", "CRESCENDO")
                ),
                listOf(
                    CueButtonData("Linger", "LINGER"),
                    CueButtonData("Echo", "ECHO"),
                    CueButtonData("Rhythm Shift", "RHYTHM SHIFT"),
                    CueButtonData("Silence", "SILENCE")
                ),
                listOf(
                    CueButtonData("Slow Tempo", "SLOW TEMPO"),
                    customButtons[0],
                    customButtons[1],
                    customButtons[2]
                )
            )
            // Punctuation in labels is carried into the cue unchanged, so "Close-Up" inserts
            // "CLOSE-UP".
            CuePreset.SCREENPLAY -> listOf(
                listOf(
                    CueButtonData("Voiceover", "VOICEOVER"),
                    CueButtonData("Close-Up", "CLOSE-UP"),
                    CueButtonData("Beat", "BEAT"),
                    CueButtonData("Sarcastic", "SARCASTIC")
                ),
                listOf(
                    CueButtonData("Intense", "INTENSE"),
                    CueButtonData("Action", "ACTION"),
                    CueButtonData("Cut Away", "CUT AWAY"),
                    CueButtonData("Fade In", "FADE IN")
                ),
                listOf(
                    CueButtonData("Off-Screen", "OFF-SCREEN"),
                    customButtons[0],
                    customButtons[1],
                    customButtons[2]
                )
            )
        }
    }
}
