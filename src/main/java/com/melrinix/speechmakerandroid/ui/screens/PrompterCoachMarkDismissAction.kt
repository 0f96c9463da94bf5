/*
 * Hides the coach marks by clearing the shared flag, and calling it again changes nothing.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState

internal class PrompterCoachMarkDismissAction(
    private val showCoachMarks: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCoachMarks.value = false
    }
}
