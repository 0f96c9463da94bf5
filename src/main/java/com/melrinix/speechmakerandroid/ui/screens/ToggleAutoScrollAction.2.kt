package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class ToggleAutoScrollAction(
    private val viewModel: PrompterViewModel
) : () -> Unit {
    /**
     * Flips the view model's auto-scroll flag; this holds no state itself.
     */
    override fun invoke() {
        viewModel.toggleAutoScroll()
    }
}
