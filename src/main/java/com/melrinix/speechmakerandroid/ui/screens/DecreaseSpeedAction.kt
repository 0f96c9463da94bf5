/*
 * Wraps the view model's speed decrease as a no-argument function, usable wherever a () -> Unit
 * callback is expected.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class DecreaseSpeedAction(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.decreaseSpeed()
    }
}
