/*
 * Tells the view model a recording has started, passing false where the video counterpart passes
 * true.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class NotifyAudioRecordingStarted(
    private val viewModel: PrompterViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRecordingStarted(false)
    }
}
