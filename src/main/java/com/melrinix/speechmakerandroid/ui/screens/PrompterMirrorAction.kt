/*
 * Wraps the view model's toggleMirrorH call as a no-argument function that can be passed as a UI
 * callback.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class PrompterMirrorAction(
    private val viewModel: PrompterViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleMirrorH()
    }
}
