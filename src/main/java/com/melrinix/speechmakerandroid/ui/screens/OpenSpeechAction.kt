/*
 * Builds a handler that records a speech as last opened on the view model, then navigates to it by
 * id.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

internal fun openSpeechAction(
    lastOpenedSpeech: SpeechEntity,
    viewModel: SpeechListViewModel,
    onSelectSpeech: (Long) -> Unit
): () -> Unit = {
    viewModel.setLastOpenedSpeech(lastOpenedSpeech.id)
    onSelectSpeech(lastOpenedSpeech.id)
}
