/*
 * Keeps a teleprompter's place by matching the speaker's recognized words against the script's
 * sentences. setSentences tokenizes each sentence once. startListening posts recognizer creation
 * to the main looper, and the listener feeds partial and final hypotheses to the matcher, which
 * moves matchedIndex and fires onSentenceMatched. After each final result, or after a no-match or
 * timeout error, the session restarts shortly, and this repeats until stopListening clears the
 * desired flag.
 */
package com.melrinix.speechmakerandroid.speech

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import com.melrinix.speechmakerandroid.ui.screens.PrompterSentence
import com.melrinix.speechmakerandroid.ui.screens.cleanTextForSpeech
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VoiceFollowController(private val context: Context) {
    private val tag = "VoiceFollowController"
    private val mainHandler = Handler(Looper.getMainLooper())
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Records whether listening is wanted, unlike _isListening, which tracks whether it is
     * running; every delayed restart checks this flag, so clearing it in stopListening ends the
     * restart loop.
     */
    private var isListeningDesired = false
    
    private var sentences: List<PrompterSentence> = emptyList()
    /**
     * Entry i holds the tokens of sentence i, so an index in the matching window is directly a
     * sentence index.
     */
    private var sentenceCleanTokens: List<List<String>> = emptyList()

    // Reactive StateFlows
    private val _isListening = MutableStateFlow(false)
    /**
     * Set true on start and when the recognizer is ready, and false on stop, on a failed start or
     * on an error that does not restart; it stays true between restarted sessions.
     */
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    private val _matchedIndex = MutableStateFlow<Int?>(null)
    val matchedIndex: StateFlow<Int?> = _matchedIndex.asStateFlow()
    
    private val _partialSpokenText = MutableStateFlow<String>("")
    val partialSpokenText: StateFlow<String> = _partialSpokenText.asStateFlow()

    /**
     * Fired only when matching moves to another sentence; setCurrentIndex never calls it.
     */
    var onSentenceMatched: ((Int) -> Unit)? = null

    /**
     * Checks if this Android device supports on-device/offline speech recognition (Android 12+).
     */
    fun isOnDeviceSupported(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SpeechRecognizer.isOnDeviceRecognitionAvailable(context)
        } else {
            false
        }
    }

    fun setSentences(list: List<PrompterSentence>) {
        sentences = list
        sentenceCleanTokens = list.map { sentence ->
            val cleanString = cleanTextForSpeech(sentence.text).lowercase()
                .replace(Regex("[^a-z0-9 ]"), " ")
            // If the cleaned text is "It's a dog!", it becomes "it s a dog " and keeps ["it",
            // "dog"]; the empty piece that a leading or trailing space leaves is dropped as well.
            cleanString.split(Regex("\\s+")).filter { it.length > 1 } // Filter out single characters
        }
    }

    fun setCurrentIndex(index: Int) {
        // With 5 sentences, 9 becomes 4 and -2 becomes 0; an empty list gives 0.
        _matchedIndex.value = index.coerceIn(0, (sentences.size - 1).coerceAtLeast(0))
    }

    fun startListening() {
        isListeningDesired = true
        // SpeechRecognizer must be used on the main thread, so the start is posted there.
        mainHandler.post {
            initRecognizerAndStart()
        }
    }

    fun stopListening() {
        // Cleared before the posted teardown, so any restart already queued finds it false and
        // does nothing.
        isListeningDesired = false
        _isListening.value = false
        mainHandler.post {
            try {
                speechRecognizer?.stopListening()
                speechRecognizer?.cancel()
                speechRecognizer?.destroy()
            } catch (e: Exception) {
                Log.w(tag, "Error destroying speech recognizer: ${e.message}")
            } finally {
                speechRecognizer = null
            }
        }
    }

    private fun initRecognizerAndStart() {
        // A start posted before stopListening ran still arrives here, and this check keeps it from
        // reopening recognition.
        if (!isListeningDesired) return

        try {
            if (speechRecognizer == null) {
                speechRecognizer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isOnDeviceSupported()) {
                    SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
                } else {
                    SpeechRecognizer.createSpeechRecognizer(context)
                }
                speechRecognizer?.setRecognitionListener(createListener())
            }

            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                // Partial results let the matcher advance mid-sentence; only the first of up to 3
                // hypotheses is ever used.
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
                putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
                }
            }
            speechRecognizer?.startListening(intent)
            _isListening.value = true
        } catch (e: Exception) {
            Log.e(tag, "Failed to start speech recognizer: ${e.message}", e)
            _isListening.value = false
            // If creating or starting the recognizer throws, the start is retried after one second
            // for as long as listening is wanted.
            scheduleRestart(1000)
        }
    }

    private fun scheduleRestart(delayMs: Long = 100) {
        if (!isListeningDesired) return
        // Drops every pending runnable on this handler, so bursts of results or errors leave only
        // one queued restart.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            if (isListeningDesired) {
                initRecognizerAndStart()
            }
        }, delayMs)
    }

    private fun createListener(): RecognitionListener {
        return object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                _isListening.value = true
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}

            override fun onError(error: Int) {
                // Auto-resume on common non-fatal errors (silence timeout, no match)
                val shouldRestart = when (error) {
                    // Only these restart, after 150 ms; any other error, such as a refused
                    // microphone or a busy recognizer, ends listening.
                    SpeechRecognizer.ERROR_NO_MATCH, 
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> true
                    else -> false
                }
                
                if (shouldRestart && isListeningDesired) {
                    scheduleRestart(150)
                } else {
                    _isListening.value = false
                }
            }

            override fun onResults(results: Bundle?) {
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    processRecognizedSpokenText(matches[0])
                }
                // A final result ends the session, so a new one starts 50 ms later to keep
                // following the speech.
                if (isListeningDesired) {
                    scheduleRestart(50)
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {
                val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    val spoken = matches[0]
                    _partialSpokenText.value = spoken
                    // The final result may repeat these words, and matching them again fires
                    // nothing unless the index changes.
                    processRecognizedSpokenText(spoken)
                }
            }

            override fun onEvent(eventType: Int, params: Bundle?) {}
        }
    }

    private fun processRecognizedSpokenText(spokenText: String) {
        if (sentenceCleanTokens.isEmpty()) return

        val cleanSpoken = spokenText.lowercase().replace(Regex("[^a-z0-9 ]"), " ")
        // Spoken words need 3 or more characters while sentence tokens need only 2, so two-letter
        // words never count.
        val spokenWords = cleanSpoken.split(Regex("\\s+")).filter { it.length > 2 }

        if (spokenWords.isEmpty()) return

        var bestMatchIndex = -1
        var maxMatches = 0

        val currentIdx = _matchedIndex.value ?: 0
        
        // Matching window:
        // Search from a little before current index (in case of slight re-reads) 
        // up to a few sentences ahead.
        val startIdx = (currentIdx - 1).coerceAtLeast(0)
        // At most six sentences are checked: current 0 gives 0..4, and current 10 of 12 gives
        // 9..11. If a shorter list replaced the sentences after the index was set, start can pass
        // end and nothing is checked.
        val endIdx = (currentIdx + 4).coerceAtMost(sentenceCleanTokens.size - 1)

        for (i in startIdx..endIdx) {
            val lineTokens = sentenceCleanTokens[i]
            if (lineTokens.isEmpty()) continue

            var countMatches = 0
            for (word in spokenWords) {
                if (lineTokens.contains(word)) {
                    countMatches++
                }
            }

            // A match is valid if at least 2 words match
            if (countMatches > maxMatches && countMatches >= 2) {
                // Strictly greater keeps the earlier sentence on a tie. For example, spoken "the
                // quick brown fox" against tokens [the, quick, fox, jumps] scores 3, and a spoken
                // word that repeats counts again each time.
                maxMatches = countMatches
                bestMatchIndex = i
            }
        }

        // If we found a different match, update tracking
        if (bestMatchIndex != -1 && bestMatchIndex != _matchedIndex.value) {
            // While the index is still null, even a match on sentence 0 counts as a change and
            // fires the callback.
            _matchedIndex.value = bestMatchIndex
            onSentenceMatched?.invoke(bestMatchIndex)
        }
    }
}
