/*
 * Bundles the occasion, tone, names, main points and target length for one speech request, with
 * the length defaulting to 3 minutes.
 */
package com.melrinix.speechmakerandroid.generator

data class SpeechGeneratorParams(
    val occasion: SpeechOccasion,
    val tone: SpeechTone,
    val speakerName: String,
    val honoreeOrSubject: String,
    val mainPoints: List<String>,
    val targetMinutes: Int = 3
)
