/*
 * Callback for a finished recording: it hands the saved entity to the view model, then also stores
 * it in savedTakeForSheet so any state reading that value sees the new take.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class RecordingStoppedHandler(
    private val viewModel: PrompterViewModel,
    private val savedTakeForSheet: MutableState<RecordingEntity?>,
) : (RecordingEntity) -> Unit {
    override fun invoke(entity: RecordingEntity) {
        viewModel.onRecordingStopped(entity)
        savedTakeForSheet.value = entity
    }
}
