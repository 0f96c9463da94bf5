package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.R
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hero card first, if shown, then one row per speech in list order.
 */
internal fun LazyListScope.SpeechListItems(
    lastOpenedSpeech: SpeechEntity?,
    filteredAndSortedSpeeches: List<SpeechEntity>,
    uiStateDelegate: State<SpeechListUiState>,
    onEditSpeech: (Long) -> Unit,
    viewModel: SpeechListViewModel,
    onSelectSpeech: (Long) -> Unit,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onViewRecordings: (Long) -> Unit,
    onOpenProUpgrade: () -> Unit,
    context: Context
) {
    // The hero card is only shown on the unfiltered list
    if (lastOpenedSpeech != null
        && uiStateDelegate.value.searchQuery.isBlank()
        && uiStateDelegate.value.selectedCategory == "All"
    ) {
        // A String key never equals the Long speech ids, so the hero cannot clash with a row.
        item(key = "hero_last_opened") {
            ContinueRehearsingItem(lastOpenedSpeech, onEditSpeech, viewModel, onSelectSpeech)
        }
    }

    // The count reflects the filtered list, not the total stored speeches.
    item {
        Text(
            text = speechListCountLabel(filteredAndSortedSpeeches.size),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    // Keys must be unique; a duplicate speech id makes the lazy list throw.
    items(filteredAndSortedSpeeches, key = { it.id }) { speech ->
        SpeechItem(
            speech,
            highlighted = speech.id == uiStateDelegate.value.lastOpenedSpeechId,
            onEdit = onEditSpeech,
            onStartPerforming = openSpeechAction(speech, viewModel, onSelectSpeech),
            onViewRecordings = onViewRecordings,
            onShare = {
                runCatching {
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // The shared text has a "Title:" line, then "Author:" and
                        // "Date:" lines only when those fields are non-blank, then
                        // two line breaks and the body. A speech with a title and
                        // author only gives "Title: T\nAuthor: A\n\n\n<content>".
                        val textContent = "Title: ${speech.title}\n" +
                                (if (speech.author.isNotBlank()) "Author: ${speech.author}\n" else "") +
                                (if (speech.speechDate.isNotBlank()) "Date: ${speech.speechDate}\n" else "") +
                                "\n\n${speech.content}"
                        putExtra(Intent.EXTRA_TEXT, textContent)
                    }
                    // startActivity can throw when no app takes the share; the error becomes a
                    // snackbar.
                    context.startActivity(Intent.createChooser(sendIntent, "Share speech text"))
                }.onFailure { error ->
                    coroutineScope.launch {
                        // showSnackbar suspends, hence the launch; a null message falls back to
                        // the string resource.
                        snackbarHostState.showSnackbar(
                            error.message ?: context.getString(R.string.failed_to_share)
                        )
                    }
                }
            },
            onPurchase = {
                coroutineScope.launch {
                    // This export runs in the screen's coroutine scope, which
                    // is cancelled when the screen leaves composition. A null
                    // result means no PDF was produced and shows a snackbar
                    // instead of a share sheet.
                    val uri = viewModel.exportSpeechAsPdf(context, speech)
                    if (uri != null) {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            putExtra(Intent.EXTRA_STREAM, uri)
                            type = "application/pdf"
                            // The receiving app gets read access to the content
                            // URI only through this flag. Without it, the shared
                            // PDF cannot be opened on the other side.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "Share PDF"))
                    } else {
                        snackbarHostState.showSnackbar("Could not create PDF")
                    }
                }
            },
            onDelete = { viewModel.deleteSpeech(speech) }
        )
    }
}

/** One row: the speech card, outlined in the primary colour while it is the last opened speech. */
@Composable
private fun SpeechItem(
    speech: SpeechEntity,
    highlighted: Boolean,
    onEdit: (Long) -> Unit,
    onStartPerforming: () -> Unit,
    onViewRecordings: (Long) -> Unit,
    onShare: () -> Unit,
    onPurchase: () -> Unit,
    onDelete: () -> Unit
) {
    Box(if (highlighted) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp)) else Modifier) {
        SpeechCard(
            speech = speech,
            onClick = onStartPerforming,
            onEdit = editSpeechAction(onEdit, speech),
            onViewRecordings = viewRecordingsAction(onViewRecordings, speech),
            onSharePdf = onPurchase,
            onShareText = onShare,
            onDelete = onDelete
        )
    }
}
