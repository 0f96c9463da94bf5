/*
 * Wraps the platform TextToSpeech engine to speak one sentence at a time and relay progress back
 * by sentence index. Each sentence is queued with the utterance id "speechmaker_sentence_" plus
 * its index; the progress listener strips that prefix back to the index and posts start,
 * completion and word-range events through a main-looper handler. Engine setup runs
 * asynchronously: its callback sets isInitialized, picks a language and posts the sorted voice
 * list. release shuts the engine down for good.
 */
package com.melrinix.speechmakerandroid.audio

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

class TtsController(
    private val context: Context,
    private val onSentenceStarted: (Int) -> Unit,
    private val onSentenceCompleted: (Int) -> Unit,
    private val onPlaybackDone: () -> Unit,
    // Called with (sentenceIndex, startCharInSentence, endCharInSentence) during playback
    private val onWordRangeChanged: ((Int, Int, Int) -> Unit)? = null,
    // Called once after engine initializes with the list of available voices
    private val onVoicesAvailable: ((List<TtsVoiceItem>) -> Unit)? = null
) {
    private val tag = "TtsController"
    /**
     * Utterance progress callbacks are posted through this handler so the caller's lambdas run on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var ttsEngine: TextToSpeech? = null
    // Snapshot state, so a composition reading it reruns once the engine is ready.
    var isInitialized by mutableStateOf(false)
        private set
    /**
     * Plain field, not snapshot state; speakSentence sets it, and only stop, release and an engine
     * error clear it.
     */
    var isPlaying = false
        private set

    init {
        ttsEngine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                isInitialized = true
                // US English first; if its data is missing or unsupported, the device default
                // locale is tried instead.
                val res = ttsEngine?.setLanguage(Locale.US)
                if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ttsEngine?.setLanguage(Locale.getDefault())
                }

                // Enumerate available voices once engine is ready
                val voiceList = try {
                    ttsEngine?.voices
                        ?.map { v: Voice ->
                            TtsVoiceItem(
                                name = v.name,
                                language = v.locale?.displayName ?: v.name,
                                isNetworkRequired = v.isNetworkConnectionRequired
                            )
                        }
                        ?.sortedBy { it.language }
                        ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
                // Posted even when the list is empty, but only after a successful init.
                mainHandler.post { onVoicesAvailable?.invoke(voiceList) }
            } else {
                Log.w(tag, "Failed to initialize TextToSpeech engine")
            }
        }

        // Registered right after construction, before initialization finishes, so it is in place
        // before the first speak call.
        ttsEngine?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                // E.g. "speechmaker_sentence_7" gives 7; an id that does not parse to an integer
                // is ignored.
                val index = utteranceId?.removePrefix("speechmaker_sentence_")?.toIntOrNull()
                if (index != null) {
                    mainHandler.post { onSentenceStarted(index) }
                }
            }

            override fun onDone(utteranceId: String?) {
                val index = utteranceId?.removePrefix("speechmaker_sentence_")?.toIntOrNull()
                if (index != null) {
                    mainHandler.post { onSentenceCompleted(index) }
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
                // An error ends the whole playback rather than one sentence, so no index is
                // parsed.
                mainHandler.post {
                    isPlaying = false
                    onPlaybackDone()
                }
            }

            // Fired per-word as the engine synthesizes; start/end are char offsets
            // within the utterance text for the word being spoken.
            override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
                val index = utteranceId?.removePrefix("speechmaker_sentence_")?.toIntOrNull()
                if (index != null) {
                    mainHandler.post { onWordRangeChanged?.invoke(index, start, end) }
                }
            }
        })
    }

    fun applySettings(speechRate: Float, pitch: Float, voiceName: String? = null) {
        // Both values are clamped to 0.5..2.0, e.g. 3.0 becomes 2.0 and 0.2 becomes 0.5.
        ttsEngine?.setSpeechRate(speechRate.coerceIn(0.5f, 2.0f))
        ttsEngine?.setPitch(pitch.coerceIn(0.5f, 2.0f))
        if (!voiceName.isNullOrBlank()) {
            setVoiceByName(voiceName)
        }
    }

    fun setVoiceByName(voiceName: String?): Boolean {
        if (voiceName.isNullOrBlank()) return false
        // An unknown name leaves the current voice unchanged and returns false.
        val voice = ttsEngine?.voices?.firstOrNull { it.name == voiceName } ?: return false
        ttsEngine?.voice = voice
        return true
    }

    fun speakSentence(index: Int, rawSentenceText: String) {
        // The lazy match removes each bracketed group on its own, e.g. "Hi [pause] there [smile]"
        // becomes "Hi  there" with the inner double space kept.
        val text = rawSentenceText
            .replace(Regex("\\[.*?\\]"), "")
            .trim()

        if (text.isBlank()) {
            // Called directly on the caller's thread, without onSentenceStarted or the handler,
            // because the engine is never involved.
            onSentenceCompleted(index)
            return
        }

        isPlaying = true
        val params = Bundle().apply {
            putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
            putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)
        }

        ttsEngine?.speak(
            text,
            TextToSpeech.QUEUE_FLUSH,
            params,
            "speechmaker_sentence_$index"
        )
    }

    fun stop() {
        isPlaying = false
        ttsEngine?.stop()
    }

    fun release() {
        isPlaying = false
        ttsEngine?.stop()
        ttsEngine?.shutdown()
        // With the reference cleared, later engine calls through ?. do nothing.
        ttsEngine = null
    }
}
