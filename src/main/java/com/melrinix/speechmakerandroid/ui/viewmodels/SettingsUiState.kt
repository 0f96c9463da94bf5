/*
 * Holds, as one immutable value, the saved speeches and recordings, access and trial flags, and
 * default scrolling, font, theme, mirroring, countdown, camera-opacity and speech-synthesis
 * settings.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/**
 * With no arguments, this reports an active, unexpired trial with 15 days left and full access
 * while isPro is false; the flags are separate fields, and nothing here keeps them consistent.
 */
data class SettingsUiState(
    val speeches: List<SpeechEntity> = emptyList(),
    val recordings: List<RecordingEntity> = emptyList(),
    val isPro: Boolean = false,
    val isTrialActive: Boolean = true,
    val trialDaysRemaining: Int = 15,
    val isTrialExpired: Boolean = false,
    val isFullAccess: Boolean = true,
    val dormantSpeechesCount: Int = 0,
    val defaultScrollSpeed: Int = 3,
    val defaultFontSize: Int = 24,
    val defaultFontFamily: String = "sans_serif",
    val defaultTheme: String = "oled_dark",
    val defaultMirrorH: Boolean = false,
    val defaultMirrorV: Boolean = false,
    val countdownSeconds: Int = 3,
    val cameraOpacity: Float = 0.6f,
    val globalTtsSpeed: Float = 1.0f,
    val globalTtsPitch: Float = 1.0f,
    val applyTtsAll: Boolean = false,
    val defaultTtsVoice: String? = null
)
