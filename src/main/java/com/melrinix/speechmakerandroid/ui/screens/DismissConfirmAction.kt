/*
 * Serves as the confirm callback of a swipe-to-dismiss row. An end-to-start swipe deletes through
 * the view model at once, then waits on a snackbar in the given scope. Any other swipe value is
 * refused, so the row stays put.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBoxValue

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * EndToStart swipe confirm: delete the [currentSpeech], then launch undo snackbar.
 * Returns true to accept the dismiss.
 */
internal class DismissConfirmAction(
    private val viewModel: SpeechListViewModel,
    private val currentSpeech: SpeechEntity,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(dismissValue: SwipeToDismissBoxValue): Boolean =
        if (dismissValue == SwipeToDismissBoxValue.EndToStart) {
            viewModel.deleteSpeech(currentSpeech)
            // showSnackbar suspends until the snackbar goes away, so it runs in a launched
            // coroutine and invoke returns without waiting for the user.
            coroutineScope.launch {
                val result = snackbarHostState.showSnackbar(
                    message = "Deleted \"${currentSpeech.title}\"",
                    actionLabel = "Undo",
                    duration = SnackbarDuration.Short
                )
                // Only a tap on Undo restores; a timeout or a swiped-away snackbar leaves the
                // deletion standing.
                if (result == SnackbarResult.ActionPerformed) {
                    // Passes back the same entity object captured when this action was built.
                    viewModel.restoreSpeech(currentSpeech)
                }
            }
            true
        } else {
            // StartToEnd and Settled both end here.
            false
        }
}
