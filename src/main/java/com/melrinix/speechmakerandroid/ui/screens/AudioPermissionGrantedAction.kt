/*
 * Zero-argument callback that, when invoked, tells the view model recording has started, passing
 * false.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class AudioPermissionGrantedAction(
    private val viewModel: PrompterViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onRecordingStarted(false)
    }
}
