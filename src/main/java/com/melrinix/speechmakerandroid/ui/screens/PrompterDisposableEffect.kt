package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkManager
import com.melrinix.speechmakerandroid.audio.AudioRecordingController
import com.melrinix.speechmakerandroid.audio.TtsController
import com.melrinix.speechmakerandroid.speech.VoiceFollowController
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class PrompterDisposableEffect(
    private val voiceFollowController: VoiceFollowController,
    private val ttsController: TtsController,
    private val audioRecorder: AudioRecordingController,
    private val viewModel: PrompterViewModel
) : DisposableEffectResult {
    /**
     * Runs when the composable leaves composition. It stops listening, releases TTS, cancels any
     * recording (the view model's take ends with it, unsaved) and ends the shared audience session.
     */
    override fun dispose() {
        voiceFollowController.stopListening()
        ttsController.release()
        audioRecorder.cancelRecording()
        viewModel.onRecordingStopped(null)
        AudienceLinkManager.endSession()
    }
}
