/*
 * Shows the resume card for the most recently opened speech as one item of a lazy list. Resuming
 * first records the speech as last opened in the view model and then navigates to it; editing only
 * forwards the id.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.ContinueRehearsingItem(
    lastOpenedSpeech: SpeechEntity,
    onEditSpeech: (Long) -> Unit,
    viewModel: SpeechListViewModel,
    onSelectSpeech: (Long) -> Unit
) {
    // The callbacks capture lastOpenedSpeech, so each one uses the id of the speech that this item
    // was composed with.
    ContinueRehearsingHeroCard(
        speech = lastOpenedSpeech,
        onResume = {
            viewModel.setLastOpenedSpeech(lastOpenedSpeech.id)
            onSelectSpeech(lastOpenedSpeech.id)
        },
        onEdit = { onEditSpeech(lastOpenedSpeech.id) },
        // animateItemPlacement only animates items that have stable keys.
        modifier = Modifier.animateItemPlacement()
    )
}
