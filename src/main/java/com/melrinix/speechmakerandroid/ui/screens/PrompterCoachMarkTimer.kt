/*
 * Waits 3.5 seconds, then hides the coach marks, unless the calling coroutine is cancelled first.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideCoachMarksAfterDelay(showCoachMarks: MutableState<Boolean>) {
    delay(3500)
    showCoachMarks.value = false
}
