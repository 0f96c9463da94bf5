package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

/**
 * Any tap dismisses coach marks; speed and scroll taps are ignored while text-to-speech plays. A
 * double tap stops text-to-speech, or else toggles auto-scroll.
 */
internal suspend fun PointerInputScope.promptTapGestures(
    viewModel: PrompterViewModel,
    showCoachMarks: MutableState<Boolean>,
    uiState: State<PrompterUiState>
) {
    detectTapGestures(
        onTap = { offset ->
            if (showCoachMarks.value) {
                showCoachMarks.value = false
            }
            if (!uiState.value.isTtsPlaying) {
                val h = size.height.toFloat()
                // Before layout the height is zero, and any tap below the top edge would count as
                // speed-up.
                if (h > 0f) {
                    // Top band slows down, bottom band speeds up, middle toggles auto-scroll
                    if (offset.y < 0.28f * h) {
                        viewModel.decreaseSpeed()
                    } else if (offset.y > 0.72f * h) {
                        viewModel.increaseSpeed()
                    } else {
                        viewModel.toggleAutoScroll()
                    }
                }
            }
        },
        onDoubleTap = {
            showCoachMarks.value = false
            if (uiState.value.isTtsPlaying) viewModel.setTtsPlaying(false) else viewModel.toggleAutoScroll()
        }
    )
}
