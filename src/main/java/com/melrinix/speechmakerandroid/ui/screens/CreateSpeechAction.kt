/*
 * A click handler that gates speech creation: it reads uiState on each invoke, so the latest
 * isFullAccess picks onCreateSpeech or onOpenProUpgrade.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState

class CreateSpeechAction(
    private val onOpenProUpgrade: () -> Unit,
    private val onCreateSpeech: () -> Unit,
    private val uiState: androidx.compose.runtime.State<SpeechListUiState>
) : () -> Unit {
    override fun invoke() {
        if (!uiState.value.isFullAccess) {
            onOpenProUpgrade()
        } else {
            onCreateSpeech()
        }
    }
}
