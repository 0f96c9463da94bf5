/*
 * Records microphone audio into AAC-encoded MPEG-4 files under the app's private "recordings"
 * folder and turns a finished take into a RecordingEntity. startRecording builds the file name,
 * configures and starts a MediaRecorder, and keeps the recorder, target file and start time in
 * fields. stopRecording and cancelRecording read and reset those same fields. stopRecording clears
 * that state first, then stops the recorder and reads the duration from the file, falling back to
 * wall-clock time. Calls go startRecording, then stopRecording or cancelRecording; a second start
 * while recording is ignored.
 */
package com.melrinix.speechmakerandroid.audio

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AudioRecordingController(private val context: Context) {
    private val tag = "AudioRecController"

    /**
     * Non-null from a start attempt until the next stop, cancel or failed-start cleanup.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var currentOutputFile: File? = null
    private var isRecording: Boolean = false
    /**
     * Wall-clock start in ms, 0 when idle; stopRecording falls back on it only when the file's own
     * duration can't be read.
     */
    private var recordingStartTimeMs: Long = 0L

    fun isRecording(): Boolean = isRecording

    fun startRecording(
        speech: SpeechEntity,
        onStarted: () -> Unit,
        onError: (String) -> Unit
    ) {
        // A repeat call while recording returns without invoking either callback.
        if (isRecording) return

        try {
            val recordingsDir = File(context.filesDir, "recordings")
            if (!recordingsDir.exists()) {
                recordingsDir.mkdirs()
            }

            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // Every character outside letters, digits, underscore and hyphen becomes an
            // underscore, capped at 30 characters, e.g. "Q&A: Intro" gives "Q_A__Intro".
            val safeTitle = speech.title.replace("[^a-zA-Z0-9_-]".toRegex(), "_").take(30)
            val outputFile = File(recordingsDir, "${safeTitle}_$timestamp.m4a")
            // Set before the recorder exists, so cleanupFailedRecording can delete a partial file
            // if setup throws.
            currentOutputFile = outputFile

            // Stored before it is set up, so cleanupFailedRecording releases it if prepare() or
            // start() throws.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The Context constructor exists only from API 31; older releases use the
                // no-argument one.
                MediaRecorder(context)
            } else {
                MediaRecorder()
            }
            mediaRecorder?.apply {
                // MediaRecorder needs source, then format, then encoder, then the output file,
                // prepare() and start() in this order, or it throws an illegal-state error.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(128_000)

                // Prefer 48 kHz, fall back to 44.1 kHz; keep the default if neither is accepted
                try {
                    setAudioSamplingRate(48_000)
                } catch (e: Exception) {
                    try {
                        setAudioSamplingRate(44_100)
                    } catch (_: Exception) {
                    }
                }
                setOutputFile(outputFile.absolutePath)
                prepare()
                start()
            }

            // Set only after start() returns, so a throw anywhere above leaves isRecording false.
            isRecording = true
            recordingStartTimeMs = System.currentTimeMillis()
            onStarted()
        } catch (e: Exception) {
            Log.e(tag, "Failed to start audio recording", e)
            cleanupFailedRecording()
            onError(e.localizedMessage ?: "Failed to start microphone recording")
        }
    }

    /** Peak amplitude since the last call, or 0 when not recording. */
    fun getMaxAmplitude(): Int {
        if (!isRecording) return 0
        return try {
            // A recorder exception is reported as 0, the same as the idle case.
            mediaRecorder?.maxAmplitude ?: 0
        } catch (_: Exception) {
            0
        }
    }

    fun stopRecording(
        speechId: Long,
        onSuccess: (RecordingEntity) -> Unit,
        onError: (String) -> Unit
    ) {
        // The fields are copied to locals and cleared before any stopping work, so the controller
        // is idle whatever happens below; a call with no take in progress finds both null and ends
        // in "too short or empty".
        val recorder = mediaRecorder
        val outputFile = currentOutputFile
        // E.g. started at 10_000 ms and stopped at 12_500 ms gives 2_500 ms.
        val fallbackDuration = if (recordingStartTimeMs > 0) {
            System.currentTimeMillis() - recordingStartTimeMs
        } else {
            0L
        }

        isRecording = false
        mediaRecorder = null
        currentOutputFile = null
        recordingStartTimeMs = 0L

        var stopError: Exception? = null
        try {
            if (recorder != null) {
                try {
                    recorder.stop()
                } catch (e: RuntimeException) {
                    // MediaRecorder.stop() can throw when recording was too short or never started
                    // cleanly; its file can't be played, so it is deleted and no take is saved.
                    Log.w(tag, "stop() failed, short or unstarted recording: ${e.message}")
                    outputFile?.delete()
                } finally {
                    // Runs even when stop() threw, so the recorder is released in both cases.
                    recorder.release()
                }
            }

            // Covers no take in progress, a file deleted by the failed stop above, and a file with
            // zero bytes.
            if (outputFile == null || !outputFile.exists() || outputFile.length() <= 0L) {
                outputFile?.takeIf { it.exists() }?.delete()
                onError("Recording was too short or empty")
                return
            }

            val durationMs = try {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(outputFile.absolutePath)
                        // The duration key holds milliseconds as text; a null or non-numeric value
                        // gives 0, which selects the wall-clock fallback.
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toLongOrNull()
                            ?: 0L
                    } finally {
                        release()
                    }
                }
            } catch (e: Exception) {
                Log.w(tag, "MediaMetadataRetriever duration failed: ${e.message}")
                0L
            }

            val recording = RecordingEntity(
                speechId = speechId,
                fileName = outputFile.name,
                filePath = outputFile.absolutePath,
                durationMs = if (durationMs > 0) durationMs else fallbackDuration,
                recordedAt = System.currentTimeMillis()
            )
            onSuccess(recording)
            // Returning here skips the shared error path below, which runs only when something in
            // the try threw.
            return
        } catch (e: Exception) {
            stopError = e
        }

        Log.e(tag, "Error stopping recording", stopError)
        // Any unhandled failure deletes the file, so no half-saved take stays on disk.
        outputFile?.takeIf { it.exists() }?.delete()
        onError("Error saving take: ${stopError?.localizedMessage}")
    }

    /**
     * Discards the current take: the recorder is stopped and released and its file deleted, with
     * no callback.
     */
    fun cancelRecording() {
        isRecording = false
        cleanupFailedRecording()
    }

    /**
     * Each step swallows its own exception so one failure does not skip the rest; isRecording is
     * left to the caller.
     */
    private fun cleanupFailedRecording() {
        try {
            mediaRecorder?.stop()
        } catch (_: Exception) {
        }
        try {
            mediaRecorder?.release()
        } catch (_: Exception) {
        }
        mediaRecorder = null

        try {
            currentOutputFile?.takeIf { it.exists() }?.delete()
        } catch (_: Exception) {
        }
        currentOutputFile = null
        recordingStartTimeMs = 0L
    }
}
