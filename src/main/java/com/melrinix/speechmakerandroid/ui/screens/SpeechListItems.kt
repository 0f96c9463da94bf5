/*
 * Adds the speech list to a lazy list in three parts: an optional hero card for the last opened
 * speech, a count label, and one keyed row per speech in the given order. One SpeechItemContent
 * object is built per call and invoked with each row's index. The hero card comes from the
 * lastOpenedSpeech parameter, while the row highlight compares ids against lastOpenedSpeechId in
 * the UI state.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import kotlinx.coroutines.CoroutineScope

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
        // The string key cannot clash with the Long speech ids used as row keys, so the same
        // speech can appear both here and in the list below.
        item(key = "hero_last_opened") {
            ContinueRehearsingItem(lastOpenedSpeech, onEditSpeech, viewModel, onSelectSpeech)
        }
    }

    // This item has no key and is added even when the list is empty.
    item {
        Text(
            text = speechListCountLabel(filteredAndSortedSpeeches.size),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    // Built once, outside the item lambdas, so every row below shares this single content object.
    val row = SpeechItemContent(
        filteredAndSortedSpeeches, viewModel, coroutineScope, snackbarHostState, onEditSpeech,
        onViewRecordings, onSelectSpeech, onOpenProUpgrade, uiStateDelegate, context
    )
    // Keying by id lets Compose keep each row's state when filtering or sorting moves it.
    // Duplicate ids would make the lazy list throw.
    items(filteredAndSortedSpeeches.size, key = { filteredAndSortedSpeeches[it].id }) { index ->
        // The last opened speech's row is outlined in the primary colour.
        val highlighted = filteredAndSortedSpeeches[index].id == uiStateDelegate.value.lastOpenedSpeechId
        Box(if (highlighted) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp)) else Modifier) {
            with(row) { invoke(index) }
        }
    }
}
