/*
 * Tells the view model a recording has started, passing true where the audio counterpart passes
 * false.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class NotifyVideoRecordingStarted(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRecordingStarted(true)
    }
}
