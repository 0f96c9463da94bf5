/*
 * Animates a lazy list to the last sentence held in the current prompter state.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState

suspend fun scrollToLastSentence(
    listState: LazyListState,
    uiStateDelegate: State<PrompterUiState>,
) {
    val lastIdx = uiStateDelegate.value.sentences.size - 1
    // With no sentences lastIdx is -1, so the coercion scrolls to item 0 instead.
    listState.animateScrollToItem(lastIdx.coerceAtLeast(0))
}
