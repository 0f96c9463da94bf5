/*
 * Builds one screen state for a single speech by joining three repository flows (speech,
 * recordings, feedback) with local flows for the player, the open video and the open critique. The
 * four player flows are first merged into a private PlaybackState, and then everything is merged
 * into RecordingsUiState and shared as a StateFlow through stateIn. Callers push player progress
 * through onPlaybackStateChanged and the setters, and each write to a MutableStateFlow reaches
 * uiState as a new emission. deleteRecording clears playback for the recording being removed
 * before it asks the repository to delete it.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Recordings screen. Manages audio playback state, critique report,
 * and provides a unified UI state containing all data required for rendering.
 */
class RecordingsViewModel(
    private val speechId: Long,
    private val repository: SpeechRepository
) : ViewModel() {

    /**
     * Id of the recording the player is on; null means nothing is loaded, which is the value
     * stopPlayback restores.
     */
    private val _currentlyPlayingId = MutableStateFlow<Long?>(null)
    private val _isPlaying = MutableStateFlow(false)
    private val _currentPositionMs = MutableStateFlow(0L)
    private val _playerDurationMs = MutableStateFlow(0L)
    private val _activeVideoRecording = MutableStateFlow<RecordingEntity?>(null)
    private val _activeCritiqueReport = MutableStateFlow<SpeechCritiqueReport?>(null)

    /**
     * Groups the four player flows so that the outer combine stays within the five-flow limit of
     * the typed combine overloads.
     */
    private val _playbackState = combine(
        _currentlyPlayingId, _isPlaying, _currentPositionMs, _playerDurationMs
    ) { playingId, isPlaying, posMs, durMs ->
        PlaybackState(
            playingId = playingId,
            isPlaying = isPlaying,
            currentPositionMs = posMs,
            playerDurationMs = durMs
        )
    }

    /**
     * combine emits only after every source has emitted, so uiState keeps the loading initial
     * value until the repository flows and the local flows all have a value.
     */
    val uiState: StateFlow<RecordingsUiState> =
        combine(
            combine(
                repository.getSpeechById(speechId),
                repository.getRecordingsForSpeech(speechId),
                repository.getFeedbackForSpeech(speechId)
            ) { sp, rec, fb -> Triple(sp, rec, fb) },
            _playbackState,
            _activeVideoRecording,
            _activeCritiqueReport
        ) { coreData, playback, videoRec, critique ->
            val (sp, rec, fb) = coreData
            // isLoading is false in every combined value and true only in the stateIn initial
            // value; WhileSubscribed(5000) keeps the upstream running for five seconds after the
            // last collector leaves.
            RecordingsUiState(
                speech = sp,
                recordings = rec,
                feedbackList = fb,
                currentlyPlayingId = playback.playingId,
                isPlaying = playback.isPlaying,
                currentPositionMs = playback.currentPositionMs,
                playerDurationMs = playback.playerDurationMs,
                activeVideoRecording = videoRec,
                activeCritiqueReport = critique,
                isLoading = false
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            RecordingsUiState(isLoading = true)
        )

    fun deleteRecording(recording: RecordingEntity) {
        viewModelScope.launch {
            // Stop player if deleting the playing recording
            if (_currentlyPlayingId.value == recording.id) {
                // Cleared first, so playback no longer refers to this recording once it is
                // deleted.
                stopPlayback()
            }
            repository.deleteRecording(recording)
        }
    }

    /**
     * Each assignment updates its own flow, so uiState may emit between them with a mix of old and
     * new values.
     */
    fun onPlaybackStateChanged(isPlaying: Boolean, positionMs: Long, durationMs: Long) {
        _isPlaying.value = isPlaying
        _currentPositionMs.value = positionMs
        _playerDurationMs.value = durationMs
    }

    fun setCurrentlyPlayingId(id: Long?) {
        _currentlyPlayingId.value = id
    }

    /**
     * Resets the id, the flag and the position to their initial values, while playerDurationMs
     * keeps its last value.
     */
    fun stopPlayback() {
        _isPlaying.value = false
        _currentlyPlayingId.value = null
        _currentPositionMs.value = 0L
    }

    fun setActiveVideoRecording(recording: RecordingEntity?) {
        _activeVideoRecording.value = recording
    }

    fun setActiveCritiqueReport(report: SpeechCritiqueReport?) {
        _activeCritiqueReport.value = report
    }

    /**
     * Holds the four player values between the inner and the outer combine.
     */
    private data class PlaybackState(
        val playingId: Long?,
        val isPlaying: Boolean,
        val currentPositionMs: Long,
        val playerDurationMs: Long
    )
}
