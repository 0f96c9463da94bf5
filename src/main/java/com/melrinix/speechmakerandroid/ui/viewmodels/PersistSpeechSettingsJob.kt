package com.melrinix.speechmakerandroid.ui.viewmodels

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import kotlinx.coroutines.flow.update

/**
 * Saves the current font size, speed and mirror settings on the speech row
 * and publishes the updated speech to the UI state.
 */
internal class PersistSpeechSettingsJob(
    private val speech: SpeechEntity,
    private val currentFontSize: Int,
    private val currentSpeed: Int,
    private val mirrorH: Boolean,
    private val mirrorV: Boolean,
    private val model: PrompterViewModel,
) {
    suspend operator fun invoke() {
        // Only these four settings change; every other field keeps the value from the given
        // speech.
        val updated = speech.copy(
            fontSize = currentFontSize,
            isMirroredHorizontal = mirrorH,
            isMirroredVertical = mirrorV,
            scrollSpeed = currentSpeed,
        )
        // The row is saved before the UI state changes, so a throwing update leaves the shown
        // speech untouched.
        model.repository.updateSpeech(updated)
        model._uiState.update { state ->
            state.copy(speech = updated)
        }
    }
}
