/*
 * Holds the prompter screen's state as one immutable PrompterUiState in a StateFlow that each
 * action replaces through copy. On creation it loads the speech and resolves display and voice
 * settings from the speech row, stored preferences or fixed defaults, depending on full access. It
 * then keeps following saved edits of that speech. UI calls switch modes and adjust settings, and
 * scroll speed, font size and mirroring changes are written back through persistSpeechSettings.
 * Coroutine jobs drive the HUD timeout, the recording timer and the countdown, and onCleared
 * cancels the timers and ends the audience session held in state.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport
import com.melrinix.speechmakerandroid.analysis.SpeechPerformanceAnalyzer
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkManager
import com.melrinix.speechmakerandroid.audio.TtsVoiceItem
import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import com.melrinix.speechmakerandroid.ui.screens.parseSentences
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class PrompterViewModel(
    val speechId: Long,
    internal val repository: SpeechRepository,
    private val preferencesRepository: UserPreferencesRepository,
    val billingRepository: BillingRepository
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module can update the state as well as
     * this class.
     */
    internal val _uiState = MutableStateFlow(PrompterUiState())
    val uiState: StateFlow<PrompterUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending HUD clear so a newer message can cancel it; otherwise an older timer would
     * wipe a newer message before its 1.3 seconds are up.
     */
    private var hudTimerJob: Job? = null

    // The text column shows these before the sentences; nothing splits a speech into screenplay
    // lines or stanzas, so both stay empty and the sentences show.
    val scriptLines: List<ScriptLine> = emptyList()
    val poemStanzas: List<PoemStanza> = emptyList()

    init {
        loadSpeechAndPreferences()

        // combine emits again whenever either source emits, so a later purchase or trial change
        // reaches the collector for as long as viewModelScope lives.
        viewModelScope.launch {
            // Pro access comes from a purchase or an active trial
            combine(
                billingRepository.isProUser,
                preferencesRepository.isTrialActive,
                ProOrTrialCombiner()::invoke
            ).collect(FullAccessCollector(this@PrompterViewModel))
        }
    }

    private fun loadSpeechAndPreferences() {
        viewModelScope.launch {
            val speech = repository.getSpeech(speechId)
            // first() reads full access once, so a later change to it does not re-run this
            // resolution of loaded settings.
            val isFullAccess = preferencesRepository.isFullAccessActive.first()
            // Without full access the stored preferences are skipped in favour of fixed defaults
            val defaultSpeed = if (isFullAccess) preferencesRepository.defaultScrollSpeed.first().toInt() else 3
            val defaultFontSize = if (isFullAccess) preferencesRepository.defaultFontSize.first().toInt() else 24
            val defaultFontFamily = if (isFullAccess) preferencesRepository.defaultFontFamily.first() else "sans_serif"
            val defaultTheme = if (isFullAccess) preferencesRepository.defaultTheme.first() else "oled_dark"
            val defaultMirrorH = if (isFullAccess) preferencesRepository.defaultMirrorH.first() else false
            val defaultMirrorV = if (isFullAccess) preferencesRepository.defaultMirrorV.first() else false
            val defaultOpacity = if (isFullAccess) preferencesRepository.cameraOpacity.first() else 0.6f
            val globalTtsSpeed = if (isFullAccess) preferencesRepository.globalTtsSpeed.first() else 1.0f
            val globalTtsPitch = if (isFullAccess) preferencesRepository.globalTtsPitch.first() else 1.0f
            val applyTtsAll = if (isFullAccess) preferencesRepository.applyTtsAll.first() else false
            val defaultVoice = if (isFullAccess) preferencesRepository.defaultTtsVoice.first() else null

            // Give priority to custom per-speech saved settings
            val speed = if (isFullAccess) speech?.scrollSpeed?.takeIf { it in 1..9 } ?: defaultSpeed.coerceIn(1, 9) else 3
            // Loaded font sizes accept 14 to 52, while setFontSize clamps to 16 to 52.
            val fontSize = if (isFullAccess) speech?.fontSize?.takeIf { it in 14..52 } ?: defaultFontSize.coerceIn(14, 52) else 24
            val mirrorH = if (isFullAccess) speech?.isMirroredHorizontal ?: defaultMirrorH else false
            val mirrorV = if (isFullAccess) speech?.isMirroredVertical ?: defaultMirrorV else false
            
            val storedFont = speech?.fontFamily
            // Order matters: a name with both "serif" and "sans" skips the serif branch and ends
            // as sans_serif. "Noto Serif" maps to serif, "Roboto Mono" to monospace, and an
            // unmatched name to the default family.
            val mappedFontFamily = if (isFullAccess) {
                when {
                    storedFont == null -> defaultFontFamily
                    storedFont.contains("serif", ignoreCase = true) && !storedFont.contains("sans", ignoreCase = true) -> "serif"
                    storedFont.contains("mono", ignoreCase = true) -> "monospace"
                    storedFont.contains("cursive", ignoreCase = true) || storedFont.contains("script", ignoreCase = true) -> "cursive"
                    storedFont.contains("dyslex", ignoreCase = true) -> "dyslexic"
                    storedFont.contains("sans", ignoreCase = true) -> "sans_serif"
                    else -> defaultFontFamily
                }
            } else {
                "sans_serif"
            }
            
            // Voice / TTS tuning
            val voiceSpeed = if (applyTtsAll) globalTtsSpeed else speech?.ttsSpeed?.takeIf { it in 0.5f..2.0f } ?: globalTtsSpeed
            val voicePitch = if (applyTtsAll) globalTtsPitch else speech?.ttsPitch?.takeIf { it in 0.5f..2.0f } ?: globalTtsPitch

            // Pre-process sentences
            val sectionsList = if (speech != null) parseSentences(speech.content) else emptyList()

            // The TTS rate and pitch receive the resolved speed and pitch.
            _uiState.update {
                it.copy(
                    speech = speech,
                    scrollSpeed = speed,
                    fontSizeSp = fontSize,
                    fontFamily = mappedFontFamily,
                    prompterTheme = defaultTheme,
                    isDarkTheme = defaultTheme in listOf("oled_dark", "charcoal", "navy"),
                    isMirroredH = mirrorH,
                    isMirroredV = mirrorV,
                    cameraBackdropOpacity = defaultOpacity,
                    selectedVoiceName = defaultVoice,
                    sentences = sectionsList,
                    ttsRate = voiceSpeed,
                    ttsPitch = voicePitch,
                    isLoading = false
                )
            }
            // An edit saved while this prompter waits under the editor replaces the shown speech,
            // so the new text shows and the settings writes copy the saved row.
            repository.getSpeechById(speechId).filterNotNull().collect { saved ->
                _uiState.update { it.copy(speech = saved, sentences = parseSentences(saved.content)) }
            }
        }
    }

    // Prompter UI Actions
    fun toggleAutoScroll() {
        // Read before the update so the toggle flips the current value; switching scrolling on
        // also stops voice follow and TTS, while switching it off leaves both alone.
        val next = !_uiState.value.isAutoScrolling
        _uiState.update { it.copy(isAutoScrolling = next, isVoiceFollowActive = if (next) false else it.isVoiceFollowActive, isTtsPlaying = if (next) false else it.isTtsPlaying) }
        // Reads the state after the update, so the HUD shows the speed in force.
        showHud(if (next) "Scrolling (${_uiState.value.scrollSpeed})" else "Paused")
    }

    fun toggleVoiceFollow(onRequiresPro: () -> Unit) {
        // Without Pro the callback runs and no state changes.
        if (!_uiState.value.isPro) {
            onRequiresPro()
            return
        }
        val next = !_uiState.value.isVoiceFollowActive
        // Auto scroll and TTS are cleared whether voice follow turns on or off.
        _uiState.update { it.copy(isVoiceFollowActive = next, isAutoScrolling = false, isTtsPlaying = false) }
        showHud(if (next) "Voice Follow: Listening..." else "Voice Follow: Off", if (next) Icons.Default.RecordVoiceOver else Icons.Default.MicOff)
    }

    /**
     * Plain setter with no Pro check, HUD or mode exclusivity, unlike toggleVoiceFollow.
     */
    fun setVoiceFollowActive(active: Boolean) {
        _uiState.update { it.copy(isVoiceFollowActive = active) }
    }

    fun setAutoScrolling(scrolling: Boolean) {
        _uiState.update { it.copy(isAutoScrolling = scrolling) }
    }

    fun increaseSpeed() {
        val current = _uiState.value.scrollSpeed
        val next = (current + 1).coerceAtMost(9)
        if (next != current) {
            _uiState.update { it.copy(scrollSpeed = next) }
            // Each step adds 15 WPM from a base of 85: speed 1 gives 100 and speed 9 gives 220,
            // the same figures as the fixed min and max messages.
            val wpm = 85 + (next * 15)
            showHud("Faster: Speed $next ($wpm WPM)")
            // Persists only when the speed really changed; at a limit only the HUD shows.
            persistSpeechSettings()
        } else {
            showHud("Max Speed (9 • 220 WPM)")
        }
    }

    fun decreaseSpeed() {
        val current = _uiState.value.scrollSpeed
        val next = (current - 1).coerceAtLeast(1)
        if (next != current) {
            _uiState.update { it.copy(scrollSpeed = next) }
            val wpm = 85 + (next * 15)
            showHud("Slower: Speed $next ($wpm WPM)")
            persistSpeechSettings()
        } else {
            showHud("Min Speed (1 • 100 WPM)")
        }
    }

    fun setScrollSpeed(speed: Int) {
        // Persists on every call, even when the clamped value equals the current one.
        val clamped = speed.coerceIn(1, 9)
        _uiState.update { it.copy(scrollSpeed = clamped) }
        persistSpeechSettings()
    }

    fun setFontSize(fontSizeSp: Int) {
        // Clamped to 16 to 52; for example 60 becomes 52 and 10 becomes 16.
        val clamped = fontSizeSp.coerceIn(16, 52)
        _uiState.update { it.copy(fontSizeSp = clamped) }
        persistSpeechSettings()
    }

    fun toggleMirrorH() {
        val next = !_uiState.value.isMirroredH
        _uiState.update { it.copy(isMirroredH = next) }
        persistSpeechSettings()
    }

    fun toggleMirrorV() {
        val next = !_uiState.value.isMirroredV
        _uiState.update { it.copy(isMirroredV = next) }
        persistSpeechSettings()
    }

    /**
     * Switches only between oled_dark and warm_cream, so a dark theme such as navy toggles to
     * warm_cream. Theme changes are kept in state only and are not persisted.
     */
    fun toggleTheme() {
        val next = !_uiState.value.isDarkTheme
        val nextTheme = if (next) "oled_dark" else "warm_cream"
        _uiState.update { it.copy(isDarkTheme = next, prompterTheme = nextTheme) }
    }

    /**
     * Not passed to persistSpeechSettings, so the family is not written back to the speech.
     */
    fun setFontFamily(family: String) {
        _uiState.update { it.copy(fontFamily = family) }
    }

    fun setPrompterTheme(theme: String) {
        val isDark = theme in listOf("oled_dark", "charcoal", "navy")
        _uiState.update { it.copy(prompterTheme = theme, isDarkTheme = isDark) }
    }

    fun setCameraMode(enabled: Boolean) {
        _uiState.update { it.copy(isCameraMode = enabled) }
    }

    fun setCameraBackdropOpacity(opacity: Float) {
        // Kept between 0.1 and 0.95 so the backdrop never fully hides or fully shows through the
        // text; state only.
        _uiState.update { it.copy(cameraBackdropOpacity = opacity.coerceIn(0.1f, 0.95f)) }
    }

    fun setActiveSentenceIndex(index: Int?) {
        _uiState.update { it.copy(activeSentenceIndex = index) }
    }

    fun setTtsPlaying(playing: Boolean) {
        // Starting playback stops auto scroll; stopping clears the word highlight but keeps the
        // sentence index.
        _uiState.update { it.copy(isTtsPlaying = playing, isAutoScrolling = if (playing) false else it.isAutoScrolling, activeWordRange = if (playing) it.activeWordRange else null) }
    }

    fun onSentenceTtsStarted(index: Int) {
        // A new sentence begins with no word highlighted until onWordRangeChanged reports one.
        _uiState.update { it.copy(activeSentenceIndex = index, activeWordRange = null, isTtsPlaying = true) }
    }

    fun onWordRangeChanged(sentenceIndex: Int, start: Int, end: Int) {
        // Also sets the sentence, so a word callback moves the highlight even if the start
        // callback was missed.
        _uiState.update { it.copy(activeSentenceIndex = sentenceIndex, activeWordRange = Pair(start, end)) }
    }

    fun setAvailableVoices(voices: List<TtsVoiceItem>) {
        _uiState.update { it.copy(availableVoices = voices) }
    }

    fun setSelectedVoice(voiceName: String?) {
        _uiState.update { it.copy(selectedVoiceName = voiceName) }
    }

    // Reading Guide toggles
    fun toggleReadingGuide() {
        _uiState.update { it.copy(showReadingGuide = !it.showReadingGuide) }
    }

    fun setParagraphSpacing(spacingDp: Int) {
        _uiState.update { it.copy(paragraphSpacingDp = spacingDp.coerceIn(8, 36)) }
    }

    fun toggleDyslexicFont() {
        _uiState.update { it.copy(isDyslexicFont = !it.isDyslexicFont) }
    }

    /**
     * Moves on only while playback is still on, so stopping TTS ends the chain at the current
     * sentence. With 5 sentences, completing index 4 fails 5 < 5 and resets playback.
     */
    fun onSentenceTtsCompleted(index: Int, onNextSentence: (nextIndex: Int) -> Unit) {
        val total = _uiState.value.sentences.size
        if (index + 1 < total && _uiState.value.isTtsPlaying) {
            // Clear the word highlight between sentences
            _uiState.update { it.copy(activeWordRange = null) }
            onNextSentence(index + 1)
        } else {
            // Full playback done
            _uiState.update { it.copy(isTtsPlaying = false, activeSentenceIndex = null, activeWordRange = null) }
        }
    }

    // Recording Timer
    private var recordingTimerJob: Job? = null

    fun onRecordingStarted(isVideo: Boolean) {
        // The counter restarts at 0, and any earlier timer is cancelled so two loops never count
        // at once.
        _uiState.update { it.copy(isRecording = true, recordingTimeSeconds = 0, isRecordingVideo = isVideo) }
        recordingTimerJob?.cancel()
        recordingTimerJob = viewModelScope.launch {
            // Counts whole seconds after each one-second delay, so a 2.5-second recording reads 2.
            // The loop ends when isRecording turns false or the job is cancelled.
            while (isActive && _uiState.value.isRecording) {
                delay(1000L)
                _uiState.update { it.copy(recordingTimeSeconds = it.recordingTimeSeconds + 1) }
            }
        }
    }

    fun onRecordingStopped(savedRecording: RecordingEntity?) {
        recordingTimerJob?.cancel()
        recordingTimerJob = null
        // Taken before the state change and the launched work, with whole-second precision; 42
        // seconds gives 42000 ms.
        val durationMs = (_uiState.value.recordingTimeSeconds * 1000L)
        _uiState.update { it.copy(isRecording = false, isRecordingVideo = false) }
        // A null recording saves nothing and produces no critique.
        savedRecording?.let { recording ->
            viewModelScope.launch {
                // Save the recording
                repository.insertRecording(recording)

                // Generate speech self-critique analysis
                val sp = _uiState.value.speech
                // The speech is read after the insert completes, so it is the one shown at that
                // moment.
                if (sp != null) {
                    val critique = SpeechPerformanceAnalyzer.analyzeRehearsal(sp, durationMs)
                    _uiState.update { uiState -> uiState.copy(activeCritiqueReport = critique) }
                }
            }
        }
    }

    // HUD Feedback management
    fun showHud(message: String, icon: ImageVector? = null) {
        // Cancelling first stops the previous timer from clearing this new message.
        hudTimerJob?.cancel()
        _uiState.update { it.copy(hudMessage = message, hudIcon = icon) }
        hudTimerJob = viewModelScope.launch {
            // Messages stay visible for 1.3 seconds unless a newer one replaces them.
            delay(1300)
            _uiState.update { it.copy(hudMessage = null, hudIcon = null) }
        }
    }

    // Show/Hide settings sheet
    fun setShowSettingsSheet(show: Boolean) {
        _uiState.update { it.copy(showSettingsSheet = show) }
    }

    fun setShowAudienceHubDialog(show: Boolean) {
        if (show) {
            val sp = _uiState.value.speech
            if (sp != null) {
                // Hand the repository to the audience link manager
                AudienceLinkManager.repository = repository
                // Reuse the session for this speech or host a new one
                val existingSession = _uiState.value.activeAudienceSession
                // An existing session is reused only when it belongs to the same speech id and is
                // still the one being hosted. Otherwise a new one is hosted and replaces it in state.
                val session = if (existingSession != null && existingSession.speechId == sp.id &&
                    AudienceLinkManager.currentSession.value == existingSession) {
                    existingSession
                } else {
                    AudienceLinkManager.hostSession(sp.id, sp.title, sp.author)
                }
                // The chosen session is stored in state so a later open can reuse it and onCleared
                // can end it.
                _uiState.update { it.copy(showAudienceHubDialog = true, activeAudienceSession = session) }
            } else {
                // With no speech loaded the dialog opens without any session.
                _uiState.update { it.copy(showAudienceHubDialog = show) }
            }
        } else {
            _uiState.update { it.copy(showAudienceHubDialog = show) }
        }
    }

    fun setShowQnADialog(show: Boolean) {
        _uiState.update { it.copy(showQnADialog = show) }
    }

    fun setActiveCritiqueReport(report: SpeechCritiqueReport?) {
        _uiState.update { it.copy(activeCritiqueReport = report) }
    }

    // Countdown start timer execution
    fun startCountdown(onComplete: () -> Unit) {
        viewModelScope.launch {
            // Negative stored values count as 0, and 0 skips straight to onComplete.
            var count = preferencesRepository.countdownSeconds.first().toInt().coerceAtLeast(0)
            if (count == 0) {
                onComplete()
                return@launch
            }
            // For 3 seconds the state shows 3, 2 and 1, one second each. It is then cleared to
            // null and onComplete runs.
            while (count > 0) {
                _uiState.update { it.copy(countdownSecondsRemaining = count) }
                delay(1000L)
                count--
            }
            _uiState.update { it.copy(countdownSecondsRemaining = null) }
            onComplete()
        }
    }

    private fun persistSpeechSettings() {
        // Before the speech loads there is no row to write, so changes stay in state only.
        val sp = _uiState.value.speech ?: return
        // Values are captured now, so the launched write uses the settings at call time even if
        // state changes before it runs.
        val currentSpeed = _uiState.value.scrollSpeed
        val currentFontSize = _uiState.value.fontSizeSp
        val currentMirrorH = _uiState.value.isMirroredH
        val currentMirrorV = _uiState.value.isMirroredV
        
        viewModelScope.launch {
            PersistSpeechSettingsJob(sp, currentFontSize, currentSpeed, currentMirrorH, currentMirrorV, this@PrompterViewModel)()
        }
    }

    override fun onCleared() {
        super.onCleared()
        recordingTimerJob?.cancel()
        hudTimerJob?.cancel()
        // Ends the session whenever state holds one, whether it was newly hosted or reused.
        if (_uiState.value.activeAudienceSession != null) {
            AudienceLinkManager.endSession()
        }
    }
}
