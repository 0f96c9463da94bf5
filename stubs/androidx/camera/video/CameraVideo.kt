// Stand-in for CameraX video capture (androidx.camera.video is not served): a camera is a device,
// and this stand-in has none, so a recording captures no frames. Stopping it writes the output file
// as an MP4 whose movie header holds the take's length, then reports Finalize. Only the members the
// app calls.
package androidx.camera.video

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.UseCase
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

class Quality private constructor() {
    companion object {
        @JvmField val SD = Quality()
        @JvmField val HD = Quality()
    }
}

class FallbackStrategy private constructor() {
    companion object {
        @JvmStatic fun lowerQualityOrHigherThan(quality: Quality) = FallbackStrategy()
    }
}

class QualitySelector private constructor() {
    companion object {
        @JvmStatic fun from(quality: Quality, fallbackStrategy: FallbackStrategy) = QualitySelector()
    }
}

class Recorder private constructor() {
    fun prepareRecording(context: Context, outputOptions: FileOutputOptions) =
        PendingRecording(context, outputOptions.file)

    class Builder {
        fun setQualitySelector(qualitySelector: QualitySelector) = this
        fun build() = Recorder()
    }
}

class VideoCapture<T> private constructor(val output: T) : UseCase() {
    companion object {
        @JvmStatic fun <T> withOutput(output: T) = VideoCapture(output)
    }
}

class FileOutputOptions private constructor(val file: File) {
    class Builder(private val file: File) {
        fun build() = FileOutputOptions(file)
    }
}

class PendingRecording internal constructor(private val context: Context, private val file: File) {
    /** Audio needs the RECORD_AUDIO permission, as on a device. */
    fun withAudioEnabled(): PendingRecording {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("RECORD_AUDIO permission not granted")
        }
        return this
    }

    fun start(listenerExecutor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        listenerExecutor.execute { listener.accept(VideoRecordEvent.Start()) }
        return Recording(file, listenerExecutor, listener)
    }
}

class Recording internal constructor(
    private val file: File,
    private val executor: Executor,
    private val listener: Consumer<VideoRecordEvent>
) {
    private val startMs = System.currentTimeMillis()
    private var stopped = false

    fun stop() {
        if (stopped) return
        stopped = true
        val error = try {
            writeTracklessMovie(file, System.currentTimeMillis() - startMs)
            VideoRecordEvent.Finalize.ERROR_NONE
        } catch (_: IOException) {
            VideoRecordEvent.Finalize.ERROR_UNKNOWN
        }
        executor.execute { listener.accept(VideoRecordEvent.Finalize(error)) }
    }

    /** An MP4 with no tracks: ftyp, then moov holding one mvhd (timescale 1000, so ms). */
    private fun writeTracklessMovie(file: File, durationMs: Long) {
        DataOutputStream(file.outputStream()).use { out ->
            out.writeInt(20); out.writeBytes("ftypisom"); out.writeInt(0x200); out.writeBytes("isom")
            out.writeInt(8 + 108); out.writeBytes("moov")
            out.writeInt(108); out.writeBytes("mvhd")
            out.writeInt(0) // version 0, no flags
            out.writeInt(0); out.writeInt(0) // creation and modification time
            out.writeInt(1000); out.writeInt(durationMs.toInt()) // timescale, duration
            out.writeInt(0x00010000); out.writeShort(0x0100); out.write(ByteArray(10)) // rate, volume, reserved
            intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach(out::writeInt) // unity matrix
            out.write(ByteArray(24)); out.writeInt(1) // pre-defined, next track id
        }
    }
}

abstract class VideoRecordEvent {
    class Start internal constructor() : VideoRecordEvent()

    class Finalize internal constructor(val error: Int) : VideoRecordEvent() {
        fun hasError() = error != ERROR_NONE

        companion object {
            const val ERROR_NONE = 0
            const val ERROR_UNKNOWN = 1
        }
    }
}
