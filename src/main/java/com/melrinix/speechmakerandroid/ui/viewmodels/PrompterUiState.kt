/*
 * Holds the teleprompter screen's state as one immutable value. It covers the loaded speech and
 * its sentences, which sentence and word span are highlighted, display, camera, speech-synthesis
 * and recording settings, HUD feedback and which dialogs are open. Two small row types alongside
 * describe screenplay lines and poem stanzas, flagging character names, parentheticals and speaker
 * hints so each line can be styled apart.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import androidx.compose.ui.graphics.vector.ImageVector
import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport
import com.melrinix.speechmakerandroid.audiencelink.AudienceSession
import com.melrinix.speechmakerandroid.audio.TtsVoiceItem
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.ui.screens.PrompterSentence

/**
 * Every field has a default, so PrompterUiState() describes the screen before a speech arrives:
 * isLoading is true, speech and the highlight fields are null and sentences is empty. Being a data
 * class, a change is made with copy(), which returns a new value and keeps every field not named.
 * Nullable fields such as hudMessage or countdownSecondsRemaining therefore stay set until they
 * are copied back to null.
 */
data class PrompterUiState(
    val speech: SpeechEntity? = null,
    val sentences: List<PrompterSentence> = emptyList(),
    val activeSentenceIndex: Int? = null,
    val activeWordRange: Pair<Int, Int>? = null,

    // Controls & HUD
    val isAutoScrolling: Boolean = false,
    val scrollSpeed: Int = 3,
    val fontSizeSp: Int = 24,
    val fontFamily: String = "sans_serif",
    val prompterTheme: String = "oled_dark",
    val isDarkTheme: Boolean = true,
    val isMirroredH: Boolean = false,
    val isMirroredV: Boolean = false,

    val isCameraMode: Boolean = false,
    val cameraBackdropOpacity: Float = 0.6f,
    val isTtsPlaying: Boolean = false,
    val availableVoices: List<TtsVoiceItem> = emptyList(),
    val selectedVoiceName: String? = null,
    val showReadingGuide: Boolean = true,
    val paragraphSpacingDp: Int = 16,
    val isDyslexicFont: Boolean = false,

    // Recording
    val isRecording: Boolean = false,
    val isRecordingVideo: Boolean = false,
    val recordingTimeSeconds: Int = 0,

    // HUD Feedback
    val hudMessage: String? = null,
    val hudIcon: ImageVector? = null,

    // Modals / Sheets
    val showSettingsSheet: Boolean = false,
    val showAudienceHubDialog: Boolean = false,
    val activeAudienceSession: AudienceSession? = null,
    val showQnADialog: Boolean = false,
    val activeCritiqueReport: SpeechCritiqueReport? = null,

    // Voice Follow
    val isVoiceFollowActive: Boolean = false,

    val isPro: Boolean = false,
    val countdownSecondsRemaining: Int? = null,
    val ttsRate: Float = 1.0f,
    val ttsPitch: Float = 1.0f,
    val isLoading: Boolean = true
)

/** A screenplay line, for [PrompterViewModel.scriptLines]. */
data class ScriptLine(val text: String, val isCharacterName: Boolean, val isParenthetical: Boolean)

/** A poem stanza, or a speaker hint shown as "NAME:", for [PrompterViewModel.poemStanzas]. */
data class PoemStanza(val text: String, val isSpeakerHint: Boolean, val speakerName: String)
