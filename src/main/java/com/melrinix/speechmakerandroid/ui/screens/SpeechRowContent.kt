package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.exporter.DocumentExporter
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Row body for one speech card. It captures that speech and its callbacks so each row acts on its
 * own entity.
 */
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
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C574@31552L27,575@31640L31,568@31184L2566:SpeechListScreen.kt#wyobh8")
        // The body is skipped only when the composer allows skipping and the changed flags under
        // mask 81 equal 16. Otherwise it runs again.
        if ((changed and 81) != 16 || !composer.skipping) {
            // Every traceEventStart here is matched by traceEventEnd after SpeechCard.
            if (isTraceInProgress()) {
                traceEventStart(
                    2119339240,
                    changed,
                    -1,
                    "com.melrinix.speechmakerandroid.ui.screens.SpeechListScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SpeechListScreen.kt:568)"
                )
            }
            val speech = speech
            val onSelect = speechSelectAction(viewModel, speech, onSelectSpeech)
            // Remembered so the edit lambda is rebuilt only when the callback instance or the
            // speech changes. SpeechCard then gets the same lambda across recompositions.
            composer.startReplaceableGroup(468080265)
            sourceInformation(composer, "CC(remember):SpeechListScreen.kt#9igjgp")
            val editCallback = onEditSpeech
            val invalidEdit = (composer.changedInstance(editCallback) or composer.changed(
                speech
            ))
            val editCache = composer
            val rememberedEdit = editCache.rememberedValue()
            // Composer.Empty means nothing is cached yet, as on first composition, so a lambda
            // must be built.
            val editValue = if (invalidEdit or (rememberedEdit === Composer.Empty)) {
                val newEdit = editSpeechAction(onEditSpeech, speech)
                editCache.updateRememberedValue(newEdit)
                newEdit
            } else {
                rememberedEdit
            }
            val onEdit = editValue as Function0<Unit>
            composer.endReplaceableGroup()
            // Same caching as for edit, keyed on the recordings callback and the speech.
            composer.startReplaceableGroup(468080353)
            sourceInformation(composer, "CC(remember):SpeechListScreen.kt#9igjgp")
            val recordingsCallback = onViewRecordings
            val invalidRecordings = (composer.changedInstance(recordingsCallback) or composer.changed(
                speech
            ))
            val recordingsCache = composer
            val rememberedRecordings = recordingsCache.rememberedValue()
            val recordingsValue = if (invalidRecordings or (rememberedRecordings === Composer.Empty)) {
                val newRecordings = viewRecordingsAction(onViewRecordings, speech)
                recordingsCache.updateRememberedValue(newRecordings)
                newRecordings
            } else {
                rememberedRecordings
            }
            val onViewRecordings = recordingsValue as Function0<Unit>
            composer.endReplaceableGroup()
            SpeechCard(
                speech = speech,
                onSelect = onSelect,
                onEdit = onEdit,
                onViewRecordings = onViewRecordings,
                onExportPro = {
                    val uiState = uiStateDelegate.value
                    if (!uiState.isPro) {
                        // Non-Pro users are sent to the upgrade screen instead of exporting. The
                        // Pro flag is read at click time, not at composition.
                        onOpenProUpgrade()
                    } else {
                        coroutineScope.launch { exportSpeechPro(context, speech) }
                    }
                },
                onShareTxt = { DocumentExporter.sharePlainText(context, speech) },
                onDelete = {
                    viewModel.deleteSpeech(speech)
                    coroutineScope.launch {
                        // The speech is already deleted when this runs. showSnackbar suspends
                        // until the snackbar is dismissed or times out, hence the launch.
                        val result = snackbarHostState.showSnackbar(
                            message = "Deleted \"${speech.title}\"",
                            actionLabel = "Undo",
                            duration = SnackbarDuration.Short
                        )
                        // Only Undo restores the speech. A timeout or dismissal leaves the
                        // deletion in place.
                        if (result == SnackbarResult.ActionPerformed) {
                            viewModel.restoreSpeech(speech)
                        }
                    }
                },
                composer = composer,
                changed = 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the previously emitted card unchanged.
            composer.skipToGroupEnd()
        }
        return
    }
}
