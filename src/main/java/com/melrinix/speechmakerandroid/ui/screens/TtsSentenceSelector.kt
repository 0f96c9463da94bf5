/*
 * Callback that makes the given sentence index active only if it lies within the current sentence
 * list.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class TtsSentenceSelector(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>
) : (Int) -> Unit {
    override fun invoke(nextIdx: Int) {
        // Out-of-range indices, such as -1 or a value at or past the size, are dropped silently.
        if (nextIdx >= 0 && nextIdx < uiState.value.sentences.size) {
            viewModel.setActiveSentenceIndex(nextIdx)
        }
    }
}
