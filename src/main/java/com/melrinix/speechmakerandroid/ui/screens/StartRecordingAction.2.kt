package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast
import com.melrinix.speechmakerandroid.audio.AudioRecordingController
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class StartRecordingAction(
    private val audioRecorder: AudioRecordingController,
    private val speech: SpeechEntity,
    private val viewModel: PrompterViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The first callback reports a started recording to the view model. The second shows the
        // error message as a long toast.
        audioRecorder.startRecording(
            speech,
            { viewModel.onRecordingStarted(false) },
            { err -> Toast.makeText(context, err, Toast.LENGTH_LONG).show() }
        )
    }
}
