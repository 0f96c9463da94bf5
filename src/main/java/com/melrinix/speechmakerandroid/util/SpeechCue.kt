/*
 * Pairs a CueType with a label; pauseSeconds defaults to 2.
 */
package com.melrinix.speechmakerandroid.util

data class SpeechCue(
    val type: CueType,
    val label: String,
    val pauseSeconds: Int = 2,
)
