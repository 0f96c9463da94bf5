/*
 * Makes the chosen sentence active in the view model, then animates the list so the sentence
 * before it sits at the top.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SentenceSelectedHandler(
    private val viewModel: PrompterViewModel,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : (Int) -> Unit {
    override fun invoke(matchedIdx: Int) {
        viewModel.setActiveSentenceIndex(matchedIdx)
        coroutineScope.launch {
            // Index 0 clamps to item 0, because -1 is not a valid item.
            val targetScrollIdx = (matchedIdx - 1).coerceAtLeast(0)
            listState.animateScrollToItem(targetScrollIdx)
        }
    }
}
