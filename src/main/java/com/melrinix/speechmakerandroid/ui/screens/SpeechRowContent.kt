/*
 * Builds one speech row as a SpeechCard and wires each card action to navigation callbacks, the
 * view model or document export. The row class holds the speech and its collaborators, and its
 * composable invoke builds the card's handlers from the small factory functions below it. PDF
 * export is gated on the Pro flag. Delete follows the same delete-then-Undo snackbar flow as the
 * swipe action.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.exporter.DocumentExporter
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SpeechRowContent(
    private val speech: SpeechEntity,
    private val onEditSpeech: (Long) -> Unit,
    private val onViewRecordings: (Long) -> Unit,
    private val viewModel: SpeechListViewModel,
    private val onSelectSpeech: (Long) -> Unit,
    private val onOpenProUpgrade: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val uiStateDelegate: State<SpeechListUiState>,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
            // Not wrapped in remember, so a new handler is built on every recomposition.
            val onSelect = openSpeechAction(speech, viewModel, onSelectSpeech)
            // Keyed on the callback and the speech, so the same lambda is reused until either of
            // them changes.
            val onEdit = remember(onEditSpeech, speech) { editSpeechAction(onEditSpeech, speech) }
            // Inside the initializer the name still means the constructor callback, because a
            // local is not in scope in its own initializer. From here on it names the no-argument
            // handler.
            val onViewRecordings = remember(onViewRecordings, speech) { viewRecordingsAction(onViewRecordings, speech) }
            SpeechCard(
                speech = speech,
                onClick = onSelect,
                onEdit = onEdit,
                onViewRecordings = onViewRecordings,
                onSharePdf = exportAction(onOpenProUpgrade, coroutineScope, uiStateDelegate, context, speech),
                onShareText = shareAction(context, speech),
                onDelete = {
                    viewModel.deleteSpeech(speech)
                    coroutineScope.launch {
                        // Suspends until the snackbar goes away; a delete tap returns at once.
                        val result = snackbarHostState.showSnackbar(
                            message = "Deleted \"${speech.title}\"",
                            actionLabel = "Undo",
                            duration = SnackbarDuration.Short
                        )
                        // Only a tap on Undo restores; a timeout leaves the speech deleted.
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.restoreSpeech(speech)
                        }
                    }
                }
            )
    }
}

internal fun editSpeechAction(onEditSpeech: (Long) -> Unit, speech: SpeechEntity): () -> Unit = { onEditSpeech(speech.id) }

internal fun viewRecordingsAction(onViewRecordings: (Long) -> Unit, speech: SpeechEntity): () -> Unit = { onViewRecordings(speech.id) }

/**
 * The state is read each time the handler runs, not when it is built, so a change in Pro status
 * applies on the next tap.
 */
internal fun exportAction(
    onOpenProUpgrade: () -> Unit,
    coroutineScope: CoroutineScope,
    uiStateDelegate: State<SpeechListUiState>,
    context: Context,
    speech: SpeechEntity,
): () -> Unit = {
                    val uiState = uiStateDelegate.value
                    if (!uiState.isPro) {
                        // Non-Pro users are sent to the upgrade screen and nothing is exported.
                        onOpenProUpgrade()
                    } else {
                        // The export is a suspend call, so it runs in the supplied scope.
                        coroutineScope.launch { exportSpeechPro(context, speech) }
                    }
}

/**
 * Plain-text sharing has no Pro check and runs directly on the click.
 */
internal fun shareAction(context: Context, speech: SpeechEntity): () -> Unit = { DocumentExporter.sharePlainText(context, speech) }

/** Writes the speech to a PDF and offers it to the share sheet; a failed export shares nothing. */
private suspend fun exportSpeechPro(context: Context, speech: SpeechEntity) {
    // The success value is passed to sharePdf together with the speech title, which it receives as
    // its third argument.
    DocumentExporter.exportSpeechToPdf(context, speech).onSuccess { DocumentExporter.sharePdf(context, it, speech.title) }
}
