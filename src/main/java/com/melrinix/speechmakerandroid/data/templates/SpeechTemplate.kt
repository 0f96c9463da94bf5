/*
 * Bundles a template's display category, title and description with the SpeechEntity it starts
 * from.
 */
package com.melrinix.speechmakerandroid.data.templates

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

data class SpeechTemplate(
    val category: String,
    val title: String,
    val description: String,
    val defaultSpeech: SpeechEntity
)
