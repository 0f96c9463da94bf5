/*
 * Holds one engine voice's name, display language and network requirement.
 */
package com.melrinix.speechmakerandroid.audio

data class TtsVoiceItem(
    val name: String,
    val language: String,
    val isNetworkRequired: Boolean
)
