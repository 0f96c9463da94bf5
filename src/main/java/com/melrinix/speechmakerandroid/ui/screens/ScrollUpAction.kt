/*
 * Mirror of the down action: launches a coroutine in the given scope that animates the list up by
 * 500 pixels.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollUpAction(
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // The negative delta moves toward the list's start.
            listState.animateScrollBy(-500f)
        }
    }
}
