package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState

// Without full access the user is sent to the upgrade screen instead.
internal fun createSpeechAccessAction(
    uiState: State<SpeechListUiState>,
    onOpenProUpgrade: () -> Unit,
    onCreateSpeech: () -> Unit
): () -> Unit = {
    if (!uiState.value.isFullAccess) onOpenProUpgrade() else onCreateSpeech()
}
