/*
 * Zero-argument callback that animates the list down by 500 pixels, in a coroutine launched in the
 * given scope.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollDownAction(
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // A positive delta moves toward the list's end; the list cannot scroll past its
            // bounds.
            listState.animateScrollBy(500f)
        }
    }
}
