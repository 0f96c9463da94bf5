/*
 * Toggles text-to-speech playback: if it is playing, it is stopped; otherwise playback starts from
 * the current active sentence.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class ToggleTtsAction(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>,
) : () -> Unit {
    override fun invoke() {
        val ttsPlaying = uiState.value.isTtsPlaying
        var startIdx = 0
        if (ttsPlaying) {
            viewModel.setTtsPlaying(false)
            return
        }
        // A null active sentence starts playback at index 0; an active index of, for example, 4 is
        // kept and set again before playback is turned on.
        startIdx = uiState.value.activeSentenceIndex ?: startIdx
        viewModel.setActiveSentenceIndex(startIdx)
        viewModel.setTtsPlaying(true)
    }
}
