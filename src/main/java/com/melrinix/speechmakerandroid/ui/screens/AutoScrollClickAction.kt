/*
 * Handles a click on the auto-scroll control: when scrolling is off it asks the view model to
 * start a countdown, passing a ToggleAutoScrollAction as its callback; when scrolling is on it
 * toggles scrolling directly.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class AutoScrollClickAction(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>,
) : () -> Unit {
    override fun invoke() {
        if (!uiState.value.isAutoScrolling) {
            viewModel.startCountdown(ToggleAutoScrollAction(viewModel))
            return
        }
        viewModel.toggleAutoScroll()
    }
}
