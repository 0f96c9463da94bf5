/*
 * A no-argument callback that launches an animated scroll of a lazy list back to its first item.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToTopAction(
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        // Launching in the supplied scope lets a plain, non-suspending callback run the suspending
        // animation.
        coroutineScope.launch {
            listState.animateScrollToItem(0)
        }
    }
}
