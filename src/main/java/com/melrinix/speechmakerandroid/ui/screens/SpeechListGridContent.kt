/*
 * Builds the lazy grid for the speech list: an optional resume card at the top, then one swipeable
 * tile per speech in the given order. An instance is passed as the grid's content lambda, and
 * invoke runs inside the grid builder, reading uiStateDelegate to decide whether the resume card
 * appears. Each tile gets its own swipe state, and an end-to-start swipe deletes that speech
 * through the view model and shows a snackbar. SpeechTile connects the card's edit, recordings,
 * share, export and delete actions to that tile's speech.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
private class SpeechListGridContent(
    val lastOpenedSpeech: SpeechEntity?,
    val filteredAndSortedSpeeches: List<SpeechEntity>,
    val uiStateDelegate: State<SpeechListUiState>,
    val onEditSpeech: (Long) -> Unit,
    val viewModel: SpeechListViewModel,
    val onSelectSpeech: (Long) -> Unit,
    val coroutineScope: CoroutineScope,
    val snackbarHostState: SnackbarHostState,
    val onViewRecordings: (Long) -> Unit,
    val onOpenProUpgrade: () -> Unit,
    val context: Context
) : (LazyGridScope) -> Unit {
    /**
     * The resume card is added before the speeches, so when it is shown it is the first grid item.
     */
    override fun invoke(scope: LazyGridScope) {
        // The property is read once into a local, so the null check and the card's lambdas all see
        // the same non-null speech.
        val lastOpened = lastOpenedSpeech
        
        // The hero card is only shown while no search or category filter is active
        if (lastOpened != null &&
            uiStateDelegate.value.searchQuery.isBlank() &&
            uiStateDelegate.value.selectedCategory == "All"
        ) {
            // Its String key can never equal a speech's Long id key, so it does not clash with the
            // tiles' keys, which must be unique within the grid.
            scope.item(
                key = "hero_last_opened",
                span = FullLineSpanProvider,
                content = {
                    ContinueRehearsingHeroCard(
                        speech = lastOpened,
                        onResume = {
                            viewModel.setLastOpenedSpeech(lastOpened.id)
                            onSelectSpeech(lastOpened.id)
                        },
                        onEdit = { onEditSpeech(lastOpened.id) }
                    )
                }
            )
        }

        // Each tile is keyed by its speech id, so ids 5, 9 and 12 give the keys 5L, 9L and 12L.
        // Because of this, remembered state moves with its speech when the list is filtered or
        // re-sorted.
        scope.items(
            filteredAndSortedSpeeches.size,
            key = { index: Int -> filteredAndSortedSpeeches[index].id }
        ) { index: Int ->
            val speech = filteredAndSortedSpeeches[index]
            // This state is remembered per keyed item, so a half-finished swipe stays with the
            // same speech.
            val dismissState = rememberSwipeToDismissBoxState(
                confirmValueChange = { value ->
                    if (value == SwipeToDismissBoxValue.EndToStart) {
                        // The delete is requested before true is returned, so it runs as soon as
                        // the box accepts the swipe.
                        viewModel.deleteSpeech(speech)
                        // showSnackbar suspends until the snackbar is dismissed, so it is launched
                        // in the screen scope instead of blocking the non-suspending callback.
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar("Speech deleted")
                        }
                        true
                    } else {
                        // Every other target value is refused, so only the EndToStart swipe can
                        // trigger a delete.
                        false
                    }
                }
            )
            // Only the end-to-start swipe is enabled
            SwipeToDismissBox(
                state = dismissState,
                backgroundContent = { swipeBackground(dismissState) },
                enableDismissFromStartToEnd = false
            ) {
                // Each tile callback is bound to this speech's id, so the card itself never needs
                // to know the id.
                SpeechTile(
                    speech = speech,
                    onEdit = { onEditSpeech(speech.id) },
                    onViewRecordings = { onViewRecordings(speech.id) },
                    onSelect = { onSelectSpeech(speech.id) },
                    onOpenPaywall = onOpenProUpgrade,
                    coroutineScope = coroutineScope,
                    uiStateDelegate = uiStateDelegate,
                    viewModel = viewModel,
                    snackbarHostState = snackbarHostState,
                    context = context
                )
            }
        }
    }
}

/** One grid tile: the speech card, with PDF export behind the Pro gate and delete offering an undo. */
@Composable
private fun SpeechTile(
    speech: SpeechEntity,
    onEdit: () -> Unit,
    onViewRecordings: () -> Unit,
    onSelect: () -> Unit,
    onOpenPaywall: () -> Unit,
    coroutineScope: CoroutineScope,
    uiStateDelegate: State<SpeechListUiState>,
    viewModel: SpeechListViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    // The delete action passes EndToStart to DismissConfirmAction, which is the same target value
    // that the swipe treats as a delete.
    SpeechCard(
        speech = speech,
        onClick = onSelect,
        onEdit = onEdit,
        onViewRecordings = onViewRecordings,
        onSharePdf = exportAction(onOpenPaywall, coroutineScope, uiStateDelegate, context, speech),
        onShareText = shareAction(context, speech),
        onDelete = { DismissConfirmAction(viewModel, speech, coroutineScope, snackbarHostState)(SwipeToDismissBoxValue.EndToStart) }
    )
}
