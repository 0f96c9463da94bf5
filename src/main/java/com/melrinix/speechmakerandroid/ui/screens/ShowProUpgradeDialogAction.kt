/*
 * Sets the shared pro-upgrade dialog flag to true; ToggleVoiceFollowAction hands it to the view
 * model as a callback.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowProUpgradeDialogAction(
    private val showProUpgradeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showProUpgradeDialog.value = true
    }
}
