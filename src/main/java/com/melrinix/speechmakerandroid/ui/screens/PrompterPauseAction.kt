/*
 * Pauses auto-scrolling and shows a "Paused" HUD message, but only when auto-scroll is running.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class PrompterPauseAction(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>
) : () -> Unit {
    override fun invoke() {
        // The state is read at call time, so a press while already paused does not show the
        // message again.
        if (uiState.value.isAutoScrolling) {
            viewModel.setAutoScrolling(false)
            viewModel.showHud("Paused")
        }
    }
}
