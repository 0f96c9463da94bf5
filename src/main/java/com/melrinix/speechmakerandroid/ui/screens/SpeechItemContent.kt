/*
 * Renders one row of a lazy list of speeches, with swipe-to-delete and undo. SpeechItemContent
 * holds the list, view model, coroutine scope, snackbar host and navigation callbacks that every
 * row shares; its invoke looks up the speech at the given index and wraps a SpeechCard in a
 * SwipeToDismissBox. A swipe from end to start and the card's delete action follow the same path:
 * delete through the view model, then offer a snackbar whose Undo restores the same entity.
 * swipeBackground draws what the swipe uncovers, based on the dismiss state.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every invoke reads items[index], so the index must be within the list this instance was built
 * with.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SpeechItemContent(
    private val items: List<SpeechEntity>,
    private val viewModel: SpeechListViewModel,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val onEditSpeech: (Long) -> Unit,
    private val onViewRecordings: (Long) -> Unit,
    private val onSelectSpeech: (Long) -> Unit,
    private val onOpenProUpgrade: () -> Unit,
    private val uiState: State<SpeechListUiState>,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val speech = items[index]
        // Returning true lets the box settle as dismissed, and false snaps it back. Only an
        // end-to-start target deletes, and the speech is deleted before the snackbar appears, so
        // the list updates at once.
        val dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = { newValue ->
                if (newValue == SwipeToDismissBoxValue.EndToStart) {
                    viewModel.deleteSpeech(speech)
                    // showSnackbar suspends until the snackbar closes, and this callback is not a
                    // suspend function, so the wait runs in the shared scope.
                    coroutineScope.launch {
                        // Offer to undo the swipe deletion
                        val result = snackbarHostState.showSnackbar(
                            message = "Deleted \"${speech.title}\"",
                            actionLabel = "Undo",
                            duration = SnackbarDuration.Short
                        )
                        // ActionPerformed comes only from tapping Undo. A timeout or swipe-away
                        // leaves the speech deleted, and restoreSpeech gets the same entity that
                        // was captured when the row was composed.
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.restoreSpeech(speech)
                        }
                    }
                    true
                } else false
            }
        )

        // Start-to-end dismissal is off, so the EndToStart branch above is the only swipe that can
        // remove a row.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = { swipeBackground(dismissState) },
            enableDismissFromStartToEnd = false
        ) {
            // The edit and recordings callbacks are remembered, keyed on the callback and the
            // speech, so they are rebuilt only when either changes. The other callbacks are built
            // again on every recomposition.
            SpeechCard(
                speech = speech,
                onClick = openSpeechAction(speech, viewModel, onSelectSpeech),
                onEdit = remember(onEditSpeech, speech) { editSpeechAction(onEditSpeech, speech) },
                onViewRecordings = remember(onViewRecordings, speech) { viewRecordingsAction(onViewRecordings, speech) },
                onSharePdf = exportAction(onOpenProUpgrade, coroutineScope, uiState, context, speech),
                onShareText = shareAction(context, speech),
                onDelete = {
                    viewModel.deleteSpeech(speech)
                    coroutineScope.launch {
                        // Same delete-then-undo flow as the swipe path, started from the card's
                        // own delete action.
                        val result = snackbarHostState.showSnackbar(
                            message = "Deleted \"${speech.title}\"",
                            actionLabel = "Undo",
                            duration = SnackbarDuration.Short
                        )
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.restoreSpeech(speech)
                        }
                    }
                }
            )
        }
    }
}

/** What an end-to-start swipe uncovers behind a card: a trash icon, on red once the swipe will delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun swipeBackground(dismissState: SwipeToDismissBoxState) {
    // The card is translucent: nothing may show through it until a swipe starts.
    if (dismissState.dismissDirection != SwipeToDismissBoxValue.EndToStart) return
    // targetValue turns EndToStart only once the swipe has passed the dismiss threshold. Before
    // that, the box stays transparent and only the icon shows.
    val color = if (dismissState.targetValue == SwipeToDismissBoxValue.EndToStart) MaterialTheme.colorScheme.errorContainer else Color.Transparent
    Box(
        modifier = Modifier.fillMaxSize().background(color, RoundedCornerShape(16.dp)).padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The box aligns its content to CenterEnd, so the icon sits in the space the card uncovers
        // as it slides toward the start.
        Icon(Icons.Filled.Delete, contentDescription = "Delete speech", tint = MaterialTheme.colorScheme.onErrorContainer)
    }
}
