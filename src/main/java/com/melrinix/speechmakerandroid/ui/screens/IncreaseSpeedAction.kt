/*
 * Wraps the view model's speed increase as a no-argument function, usable wherever a () -> Unit
 * callback is expected.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class IncreaseSpeedAction(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.increaseSpeed()
    }
}
