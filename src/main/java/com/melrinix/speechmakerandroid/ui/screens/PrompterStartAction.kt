/*
 * Handles the record button as a toggle. A press while recording stops the current take, and any
 * other press starts a new take after a countdown. Video takes are stopped through the camera
 * manager and audio takes through the audio controller, which hands its result to the stopped and
 * error handlers. In camera mode a user who is not Pro only gets the upgrade dialog, and nothing
 * is recorded.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrinix.speechmakerandroid.audio.AudioRecordingController
import com.melrinix.speechmakerandroid.camera.CameraRehearsalManager
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class PrompterStartAction(
    private val audioRecorder: AudioRecordingController,
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>,
    private val cameraManager: MutableState<CameraRehearsalManager?>,
    private val savedTakeForSheet: MutableState<RecordingEntity?>,
    private val context: Context,
    private val showProUpgradeDialog: MutableState<Boolean>,
    private val speech: SpeechEntity?,
    private val audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() {
        // Which branch runs depends on the UI state at the moment of the press, not on the state
        // when this action was built.
        if (uiState.value.isRecording) {
            if (uiState.value.isRecordingVideo) {
                // The call is skipped while the manager is still null, which is the case until the
                // camera callback has stored it.
                cameraManager.value?.stopVideoRecording()
            } else {
                // The speech id tags the take, and the stopped handler gets the sheet state so the
                // saved take can be shown there.
                audioRecorder.stopRecording(
                    viewModel.speechId,
                    RecordingStoppedHandler(viewModel, savedTakeForSheet),
                    RecordingErrorHandler(viewModel, context)
                )
            }
        } else {
            if (uiState.value.isCameraMode && !uiState.value.isPro) {
                showProUpgradeDialog.value = true
                // Returning here means no countdown runs and recording never starts.
                return
            }
            // Recording does not start at this point. The countdown is given a start action that
            // carries the speech, the permission launcher and the camera state it may need when
            // the countdown ends.
            viewModel.startCountdown(
                StartRecordingAction(
                    speech, context, audioRecorder, audioPermissionLauncher,
                    uiState, cameraManager, viewModel, savedTakeForSheet
                )
            )
        }
    }
}
