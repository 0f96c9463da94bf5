package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.R
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hero card first, if shown, then one row per speech in list order.
 */
internal fun LazyListScope.SpeechListItems(
    lastOpenedSpeech: SpeechEntity?,
    filteredAndSortedSpeeches: List<SpeechEntity>,
    uiStateDelegate: State<SpeechListUiState>,
    onEditSpeech: (Long) -> Unit,
    viewModel: SpeechListViewModel,
    onSelectSpeech: (Long) -> Unit,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onViewRecordings: (Long) -> Unit,
    onOpenProUpgrade: () -> Unit,
    context: Context
) {
    // The hero card is only shown on the unfiltered list
    if (lastOpenedSpeech != null
        && uiStateDelegate.value.searchQuery.isBlank()
        && uiStateDelegate.value.selectedCategory == "All"
    ) {
        // A String key never equals the Long speech ids, so the hero cannot clash with a row.
        item(key = "hero_last_opened") {
            LastOpenedSpeechHero(
                last = lastOpenedSpeech,
                onOpen = onEditSpeech,
                onStartPerforming = { id ->
                    viewModel.openForPerformance(id) {
                        // Navigation is handed over as a callback, so openForPerformance decides
                        // when it runs.
                        onSelectSpeech(id)
                    }
                }
            )
        }
    }
    // Keys must be unique; a duplicate speech id makes the lazy list throw.
    items(filteredAndSortedSpeeches, key = { it.id }) { speech ->
        SpeechItem(
            speech,
            highlighted = speech.id == uiStateDelegate.value.lastOpenedSpeechId,
            onEdit = onEditSpeech,
            onStartPerforming = {
                viewModel.openForPerformance(speech.id) {
                    onSelectSpeech(speech.id)
                }
            },
            onViewRecordings = onViewRecordings,
            onShare = {
                runCatching {
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, speech.body)
                    }
                    // startActivity can throw when no app takes the share; the error becomes a
                    // snackbar.
                    context.startActivity(Intent.createChooser(sendIntent, null))
                }.onFailure { error ->
                    coroutineScope.launch {
                        // showSnackbar suspends, hence the launch; a null message falls back to
                        // the string resource.
                        snackbarHostState.showSnackbar(
                            error.message ?: context.getString(R.string.failed_to_share)
                        )
                    }
                }
            },
            onPurchase = onOpenProUpgrade
        )
    }
}
