/*
 * Runs when a video recording is finalized. It builds a RecordingEntity for the speech from the
 * file and its duration, then hands the entity to the view model and stores it in
 * savedTakeForSheet, the same two steps RecordingStoppedHandler takes.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import java.io.File

internal class VideoRecordingFinishedHandler(
    private val speech: SpeechEntity,
    private val viewModel: PrompterViewModel,
    private val savedTakeForSheet: MutableState<RecordingEntity?>,
) : (File, Long) -> Unit {
    override fun invoke(videoFile: File, durMs: Long) {
        // recordedAt is the wall-clock time when this callback runs, not when recording began;
        // fileName and filePath both come from the same finalized file.
        val entity = RecordingEntity(
            speechId = speech.id,
            fileName = videoFile.name,
            filePath = videoFile.absolutePath,
            durationMs = durMs,
            isVideo = true,
            recordedAt = System.currentTimeMillis()
        )
        viewModel.onRecordingStopped(entity)
        savedTakeForSheet.value = entity
    }
}
