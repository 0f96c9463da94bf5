package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState

// Without full access the user is sent to the upgrade screen instead.
internal fun templateAccessAction(
    uiState: State<SpeechListUiState>,
    showTemplateDialog: MutableState<Boolean>,
    onOpenProUpgrade: () -> Unit
): () -> Unit = {
    if (!uiState.value.isFullAccess) onOpenProUpgrade() else showTemplateDialog.value = true
}
