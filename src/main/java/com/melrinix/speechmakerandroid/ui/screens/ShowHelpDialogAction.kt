/*
 * Click action that sets the shared help-dialog flag to true; this class never sets it back to
 * false.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowHelpDialogAction(
    private val showHelpDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHelpDialog.value = true
    }
}
