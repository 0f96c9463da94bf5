/*
 * Wraps CameraX to show a live camera preview and record MP4 files for rehearsals. bindCamera
 * resolves the camera provider asynchronously, binds a Preview and a Recorder-backed VideoCapture,
 * and stores the capture in a field. startVideoRecording needs that field, so it only works after
 * bindCamera has reported onReady. All CameraX callbacks run on the main executor. A recording
 * ends through stopVideoRecording or unbind, and the resulting Finalize event hands the file and
 * its elapsed wall-clock time to the caller.
 */
package com.melrinix.speechmakerandroid.camera

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Manages CameraX Preview + VideoCapture (MP4 with audio) for rehearsal sessions.
 *
 * 1. bindCamera binds Preview + VideoCapture use cases to the lifecycle
 * 2. startVideoRecording records video and, when permitted, audio into an MP4 file
 * 3. stopVideoRecording stops the recording and finalizes the file
 */
class CameraRehearsalManager(private val context: Context) {

    /**
     * This is null whenever no recording is running. Both stopVideoRecording and the Finalize
     * event clear it.
     */
    private var activeRecording: Recording? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Captured just before the recording is prepared, so the reported duration also counts startup
     * time before the Start event.
     */
    private var recordingStartTimeMs: Long = 0L

    fun bindCamera(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        onReady: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main thread after the future completes. If getting the provider
        // or binding throws, onError is called instead of onReady.
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder()
                    .build()
                    .also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }

                // HD is requested first. If HD is unsupported, CameraX picks a quality near SD,
                // trying lower qualities before higher ones.
                val recorder = Recorder.Builder()
                    .setQualitySelector(
                        QualitySelector.from(
                            Quality.HD,
                            FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
                        )
                    )
                    .build()

                // Each bindCamera call replaces this field, so later recordings use the most
                // recently bound capture.
                videoCapture = VideoCapture.withOutput(recorder)

                // The front camera is preferred for self-rehearsal, and the back camera is used
                // only when no front camera is present.
                val cameraSelector = if (cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }

                // Unbinding everything first lets a repeated bindCamera call replace the earlier
                // use cases instead of adding to them.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    preview,
                    videoCapture!!
                )
                onReady()
            } catch (e: Exception) {
                onError(e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    fun startVideoRecording(
        speechTitle: String,
        onStarted: () -> Unit,
        onFinalized: (File, Long) -> Unit,
        onError: (String) -> Unit
    ) {
        // Until bindCamera's listener has run, this reports an error synchronously and records
        // nothing.
        val capture = videoCapture ?: run {
            onError("Camera recorder not initialized")
            return
        }

        val recordingsDir = File(context.filesDir, "recordings").also(File::mkdirs)
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Every character outside letters, digits, underscore and hyphen becomes an underscore,
        // and the result is cut to 30 characters. For example, "My Speech!" becomes "My_Speech_",
        // giving a file named "My_Speech__video_<timestamp>.mp4". Locale.US keeps the timestamp
        // digits ASCII.
        val safeSpeechTitle = speechTitle.replace(Regex("[^a-zA-Z0-9_-]"), "_").take(30)
        val videoFile = File(recordingsDir, "${safeSpeechTitle}_video_${timeStamp}.mp4")
        val outputOptions = FileOutputOptions.Builder(videoFile).build()
        recordingStartTimeMs = System.currentTimeMillis()
        val pendingRecording = capture.output.prepareRecording(context, outputOptions)
        try {
            @Suppress("MissingPermission")
            pendingRecording.withAudioEnabled()
        } catch (_: SecurityException) {
            // Video-only recording if microphone permission is unavailable.
        }

        // Only Start and Finalize events are handled, and all other event types are ignored.
        activeRecording = pendingRecording.start(ContextCompat.getMainExecutor(context)) { event ->
            when (event) {
                is VideoRecordEvent.Start -> {
                    onStarted()
                }
                is VideoRecordEvent.Finalize -> {
                    // This is wall-clock time since just before prepareRecording, not the duration
                    // stored in the media file.
                    val duration = System.currentTimeMillis() - recordingStartTimeMs
                    if (event.hasError()) {
                        // Keep a partial recording if the file has content.
                        activeRecording = null
                        // A non-empty file is passed to onFinalized even after an error, so the
                        // caller receives it the same way as a clean recording. Only an empty or
                        // missing file produces the error message, which includes the numeric
                        // error code.
                        if (videoFile.exists() && videoFile.length() > 0L) {
                            onFinalized(videoFile, duration)
                        } else {
                            onError("Recording error: ${event.error}")
                        }
                    } else {
                        activeRecording = null
                        onFinalized(videoFile, duration)
                    }
                }
            }
        }
    }

    /**
     * Stopping is asynchronous: the file is complete only when the Finalize event arrives later.
     * Calling this while nothing is recording does nothing.
     */
    fun stopVideoRecording() {
        activeRecording?.stop()
        activeRecording = null
    }

    /**
     * Here get() blocks until the provider is available, and any failure while unbinding is
     * swallowed.
     */
    fun unbind() {
        stopVideoRecording()
        try {
            val provider = ProcessCameraProvider.getInstance(context).get()
            provider.unbindAll()
        } catch (_: Exception) {}
    }
}
