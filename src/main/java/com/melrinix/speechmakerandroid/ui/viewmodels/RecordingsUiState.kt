/*
 * Holds one immutable snapshot of a speech's recordings screen, which brings together the speech,
 * its recordings, audience feedback and playback progress.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport
import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackEntity
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/**
 * Defaults describe the state before loading finishes: isLoading is true, lists are empty,
 * positions are zero, and null fields mean no speech, playing item, video or critique is set.
 */
data class RecordingsUiState(
    val speech: SpeechEntity? = null,
    val recordings: List<RecordingEntity> = emptyList(),
    val feedbackList: List<AudienceFeedbackEntity> = emptyList(),
    val currentlyPlayingId: Long? = null,
    val isPlaying: Boolean = false,
    val currentPositionMs: Long = 0,
    val playerDurationMs: Long = 0L,
    val activeVideoRecording: RecordingEntity? = null,
    val activeCritiqueReport: SpeechCritiqueReport? = null,
    val isLoading: Boolean = true
)
