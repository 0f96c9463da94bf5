/*
 * Turns a scroll delta into a list scroll by launching a coroutine, because scrollBy suspends and
 * the caller is not a coroutine.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PrompterScrollAction(
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        coroutineScope.launch {
            // A positive delta moves the content toward the end of the list.
            listState.scrollBy(delta)
        }
    }
}
