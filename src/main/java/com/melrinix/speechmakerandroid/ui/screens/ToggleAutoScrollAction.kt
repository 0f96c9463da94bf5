package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

/**
 * Callback that flips auto-scroll in the view model; AutoScrollClickAction hands it to the
 * countdown.
 */
internal class ToggleAutoScrollAction(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAutoScroll()
    }
}
