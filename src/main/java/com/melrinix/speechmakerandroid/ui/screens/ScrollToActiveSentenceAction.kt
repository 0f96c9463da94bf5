/*
 * Zero-argument callback that launches a coroutine in the given scope to bring the active sentence
 * into view, reading the index from the UI state when invoked.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToActiveSentenceAction(
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val uiState: State<PrompterUiState>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            scrollToActiveSentence(listState, uiState)
        }
    }
}

/** Scrolls to the sentence before the active one, so one earlier sentence stays above it. */
suspend fun scrollToActiveSentence(listState: LazyListState, uiState: State<PrompterUiState>) {
    // With no active sentence, nothing scrolls.
    val idx = uiState.value.activeSentenceIndex ?: return
    // For example, index 5 targets item 4, and index 0 stays at item 0 instead of -1.
    listState.animateScrollToItem((idx - 1).coerceAtLeast(0))
}
