/*
 * Asks the view model to toggle voice follow, giving it a callback that sets the pro-upgrade
 * dialog flag if it is invoked.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class ToggleVoiceFollowAction(
    private val viewModel: PrompterViewModel,
    private val showProUpgradeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleVoiceFollow(ShowProUpgradeDialogAction(showProUpgradeDialog))
    }
}
