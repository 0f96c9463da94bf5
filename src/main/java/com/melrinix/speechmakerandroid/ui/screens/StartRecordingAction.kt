/*
 * Starts a take in the mode the prompter state is in at click time. In audio mode it checks the
 * microphone permission, then either starts the audio recorder or launches the permission request.
 * In camera mode it starts a video recording through the current camera manager. Each path wires
 * in callback classes from this package, so start, finish and error events reach the view model
 * and the user as toasts.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import com.melrinix.speechmakerandroid.audio.AudioRecordingController
import com.melrinix.speechmakerandroid.camera.CameraRehearsalManager
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class StartRecordingAction(
    private val speech: SpeechEntity?,
    private val context: Context,
    private val audioRecorder: AudioRecordingController,
    private val audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val uiState: State<PrompterUiState>,
    private val cameraManager: MutableState<CameraRehearsalManager?>,
    private val viewModel: PrompterViewModel,
    private val savedTakeForSheet: MutableState<RecordingEntity?>,
) : () -> Unit {
    override fun invoke() {
        // The mode is read from uiState on every click, so a mode switch takes effect on the next
        // press.
        if (!uiState.value.isCameraMode) {
            var hasAudioPerm = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            // Recording needs a loaded speech as well as the permission; if either is missing,
            // control falls through to the permission request below.
            if (hasAudioPerm && speech != null) {
                audioRecorder.startRecording(
                    speech,
                    NotifyAudioRecordingStarted(viewModel),
                    ShowLongErrorToast(context)
                )
                return
            }
            // Returning here keeps audio mode from falling through into the camera branch.
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }

        val manager = cameraManager.value
        // Camera mode does nothing when the camera manager is not yet set or no speech is loaded.
        if (manager != null && speech != null) {
            manager.startVideoRecording(
                speechTitle = speech.title,
                onStarted = NotifyVideoRecordingStarted(viewModel),
                onFinalized = VideoRecordingFinishedHandler(speech, viewModel, savedTakeForSheet),
                onError = ShowShortErrorToast(context),
            )
        }
    }
}
