/*
 * Merges the speech and recording lists, the entitlement flags and two sets of stored preferences
 * into one SettingsUiState flow. When the user has neither Pro nor an active trial, it swaps the
 * stored values for fixed defaults and hides user content. The setters write straight to the
 * preferences repository and do not change any state here. uiState shows a change only when those
 * repository flows emit again. Export reads the current uiState snapshot and restore writes
 * through SpeechRepository, both off the main thread. The beta-code methods ask billing to refresh
 * and report its answer through betaMessage.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.data.backup.BackupStats
import com.melrinix.speechmakerandroid.data.backup.SpeechBackupManager
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel responsible for settings state and actions.
 * Connects UI to the preferences repository and handles Free vs Pro limits.
 */
class SettingsViewModel(
    private val repository: SpeechRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val billingRepository: BillingRepository
) : ViewModel() {

    /**
     * Emits nothing until all three flows have produced a value, then re-emits whenever any one of
     * them changes, so uiState always sees a consistent triple of flags.
     */
    private val _entitlementState = combine(
        billingRepository.isProUser,
        preferencesRepository.isTrialActive,
        preferencesRepository.trialDaysRemaining
    ) { isPro, isTrialActive, trialDaysRemaining ->
        EntitlementState(isPro, isTrialActive, trialDaysRemaining)
    }

    // Two groups of four preferences are combined separately, then merged.
    private val _prompterPrefs = combine(
        preferencesRepository.defaultScrollSpeed,
        preferencesRepository.defaultFontSize,
        preferencesRepository.defaultFontFamily,
        preferencesRepository.defaultTheme
    ) { speed, size, font, theme ->
        Tuple4(speed, size, font, theme)
    }.combine(
        combine(
            preferencesRepository.defaultMirrorH,
            preferencesRepository.defaultMirrorV,
            preferencesRepository.countdownSeconds,
            preferencesRepository.cameraOpacity
        ) { mirrorH, mirrorV, countdown, opacity ->
            Tuple4(mirrorH, mirrorV, countdown, opacity)
        }
    ) { (speed, fontSize, fontFamily, theme), (mirrorH, mirrorV, countdown, opacity) ->
        PrompterPrefs(
            speed = speed,
            fontSize = fontSize,
            fontFamily = fontFamily,
            theme = theme,
            mirrorH = mirrorH,
            mirrorV = mirrorV,
            countdown = countdown,
            cameraOpacity = opacity
        )
    }

    /**
     * Four flows fit a single combine overload, so these preferences need no intermediate tuple
     * the way the prompter group does.
     */
    private val _ttsPrefs = combine(
        preferencesRepository.globalTtsSpeed,
        preferencesRepository.globalTtsPitch,
        preferencesRepository.applyTtsAll,
        preferencesRepository.defaultTtsVoice
    ) { speed, pitch, applyAll, voice ->
        TtsPrefs(speed, pitch, applyAll, voice)
    }

    /**
     * Nothing reaches uiState until all five sources have emitted, and until then collectors see
     * the empty SettingsUiState() initial value. For example, with isPro false and isTrialActive
     * true, hasFullAccess is true and every stored preference passes through unchanged.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        repository.allSpeeches,
        repository.allRecordings,
        _entitlementState,
        _prompterPrefs,
        _ttsPrefs
    ) { speeches, recordings, entitlement, pPrefs, tPrefs ->
            val hasFullAccess = entitlement.isPro || entitlement.isTrialActive

            // Free tier: only show default speeches, 0 recordings
            val totalUserSpeeches = speeches.count { !it.isDefault }

            // Example: for speeches [default A, user B, user C] on the free tier, filteredSpeeches
            // is [A], and the count above gives dormantSpeechesCount = 2.
            val filteredSpeeches = if (hasFullAccess) {
                speeches
            } else {
                speeches.filter { it.isDefault }
            }

            // Recordings are hidden all at once on the free tier, because no recording is marked
            // as default the way speeches are.
            val filteredRecordings = if (hasFullAccess) {
                recordings
            } else {
                emptyList()
            }

            // Settings logic shows actual values with full access (Pro or trial), but defaults for Free.
            val displayScrollSpeed = if (hasFullAccess) pPrefs.speed else 3
            // Only the displayed value is replaced. A stored font size of 40 shows as 24 to a free
            // user but stays in preferences, so it returns once isPro or isTrialActive is true
            // again.
            val displayFontSize = if (hasFullAccess) pPrefs.fontSize else 24
            val displayFontFamily = if (hasFullAccess) pPrefs.fontFamily else "sans_serif"
            val displayTheme = if (hasFullAccess) pPrefs.theme else "oled_dark"
            val displayMirrorH = if (hasFullAccess) pPrefs.mirrorH else false
            val displayMirrorV = if (hasFullAccess) pPrefs.mirrorV else false
            val displayCountdown = if (hasFullAccess) pPrefs.countdown else 3
            val displayOpacity = if (hasFullAccess) pPrefs.cameraOpacity else 0.6f

            // The voice falls back to null, so a free user and a full-access user with no chosen
            // voice both show null here.
            val displayTtsSpeed = if (hasFullAccess) tPrefs.speed else 1.0f
            val displayTtsPitch = if (hasFullAccess) tPrefs.pitch else 1.0f
            val displayApplyTtsAll = if (hasFullAccess) tPrefs.applyAll else false
            val displayTtsVoice = if (hasFullAccess) tPrefs.voice else null

            // isTrialExpired is always the negation of isFullAccess, because both derive from the
            // same two flags.
            SettingsUiState(
                speeches = filteredSpeeches,
                recordings = filteredRecordings,

                isPro = entitlement.isPro,
                isTrialActive = entitlement.isTrialActive,
                trialDaysRemaining = entitlement.trialDaysRemaining,
                isTrialExpired = !entitlement.isPro && !entitlement.isTrialActive,
                isFullAccess = hasFullAccess,
                dormantSpeechesCount = totalUserSpeeches,

                defaultScrollSpeed = displayScrollSpeed,
                defaultFontSize = displayFontSize,
                defaultFontFamily = displayFontFamily,
                defaultTheme = displayTheme,
                defaultMirrorH = displayMirrorH,
                defaultMirrorV = displayMirrorV,
                countdownSeconds = displayCountdown,
                cameraOpacity = displayOpacity,

                globalTtsSpeed = displayTtsSpeed,
                globalTtsPitch = displayTtsPitch,
                applyTtsAll = displayApplyTtsAll,
                defaultTtsVoice = displayTtsVoice
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = SettingsUiState()
        )

    // ============================================================
    // PREFERENCE SETTERS
    // ============================================================

    fun setDefaultScrollSpeed(speed: Int) {
        // Each setter starts its own coroutine and returns at once. No setter checks entitlement,
        // so a free user's write is saved but masked in uiState by the fallback defaults.
        viewModelScope.launch {
            preferencesRepository.setDefaultScrollSpeed(speed)
        }
    }

    fun setDefaultFontSize(size: Int) {
        viewModelScope.launch {
            preferencesRepository.setDefaultFontSize(size)
        }
    }

    fun setDefaultFontFamily(family: String) {
        viewModelScope.launch {
            preferencesRepository.setDefaultFontFamily(family)
        }
    }

    fun setDefaultTheme(theme: String) {
        viewModelScope.launch {
            preferencesRepository.setDefaultTheme(theme)
        }
    }

    fun setDefaultMirrorH(mirror: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setDefaultMirrorH(mirror)
        }
    }

    fun setDefaultMirrorV(mirror: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setDefaultMirrorV(mirror)
        }
    }

    fun setCountdownSeconds(seconds: Int) {
        viewModelScope.launch {
            preferencesRepository.setCountdownSeconds(seconds)
        }
    }

    fun setCameraOpacity(opacity: Float) {
        viewModelScope.launch {
            preferencesRepository.setCameraOpacity(opacity)
        }
    }

    fun setGlobalTtsSpeed(speed: Float) {
        viewModelScope.launch {
            preferencesRepository.setGlobalTtsSpeed(speed)
        }
    }

    fun setGlobalTtsPitch(pitch: Float) {
        viewModelScope.launch {
            preferencesRepository.setGlobalTtsPitch(pitch)
        }
    }

    fun setApplyTtsAll(apply: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setApplyTtsAll(apply)
        }
    }

    /**
     * null is passed through unchanged to the repository.
     */
    fun setDefaultTtsVoice(voice: String?) {
        viewModelScope.launch {
            preferencesRepository.setDefaultTtsVoice(voice)
        }
    }

    // ============================================================
    // BACKUP & RESTORE
    // ============================================================

    fun exportBackup(
        context: Context,
        destUri: Uri,
        onSuccess: (BackupStats) -> Unit,
        onError: (String) -> Unit
    ) {
        // The launch returns at once, and the result is delivered only through the callbacks.
        viewModelScope.launch {
            // This is a snapshot of the filtered state, so a free user's export holds only default
            // speeches and no recordings. If uiState has never been collected, it is still the
            // initial value with empty lists.
            val currentState = uiState.value
            // The backup manager returns a Result, so failures arrive as values handled by
            // onFailure below rather than as exceptions thrown out of the coroutine.
            val result = withContext(Dispatchers.IO) {
                SpeechBackupManager.exportBackup(
                    context = context,
                    speeches = currentState.speeches,
                    recordings = currentState.recordings,
                    outputUri = destUri
                )
            }
            // The zip I/O runs on Dispatchers.IO; the callbacks run back on viewModelScope, so they
            // run on the main thread. If the ViewModel is
            // cleared first, the coroutine is cancelled and neither callback fires.
            result.onSuccess { stats ->
                onSuccess(stats)
            }.onFailure { e ->
                onError(e.localizedMessage ?: "Export failed")
            }
        }
    }

    /**
     * Unlike export, restore does not read uiState and does not check entitlement. It hands the
     * repository itself to the backup manager, which writes the restored data through it.
     */
    fun restoreBackup(
        context: Context,
        sourceUri: Uri,
        onSuccess: (BackupStats) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                SpeechBackupManager.restoreBackup(
                    context = context,
                    inputUri = sourceUri,
                    repository = repository
                )
            }
            // An exception without a localized message is reported with the fixed text "Restore
            // failed".
            result.onSuccess { stats ->
                onSuccess(stats)
            }.onFailure { e ->
                onError(e.localizedMessage ?: "Restore failed")
            }
        }
    }

    // ============================================================
    // BETA PRO CODE
    // ============================================================

    private val _betaMessage = MutableStateFlow<String?>(null)
    /**
     * Read-only view of the message. It stays null until one of the two beta-code methods runs,
     * and it is not cleared afterwards.
     */
    val betaMessage: StateFlow<String?> = _betaMessage.asStateFlow()

    /**
     * The beta Pro code is a purchase check: it asks billing again and holds only what billing
     * confirms, so it never grants Pro by itself.
     */
    fun installBetaLiveEntitlementOverride() {
        // The message is chosen from isProUser.value as it reads right after this call returns.
        billingRepository.refreshReleaseBillingTruthNow()
        _betaMessage.value = if (billingRepository.isProUser.value) "Pro purchase confirmed by billing."
        else "No Pro purchase found: a beta code does not unlock Pro."
    }

    /** Billing's answer replaces any Pro state it does not confirm. */
    fun clearBetaLiveEntitlementOverride() {
        // The message is the same fixed text whatever billing reports, and the resulting Pro state
        // reaches uiState only through isProUser.
        billingRepository.refreshReleaseBillingTruthNow()
        _betaMessage.value = "Beta Pro code removed."
    }

    // ============================================================
    // TRIAL TESTING
    // ============================================================

    fun resetTrialForTesting() {
        // The trial state flows back through isTrialActive and trialDaysRemaining into
        // hasFullAccess, so uiState switches between real and default values without any further
        // call.
        viewModelScope.launch {
            preferencesRepository.resetTrial()
        }
    }

    /**
     * Once the trial is expired and isPro is false, uiState reports isTrialExpired true and
     * replaces every preference with the free-tier defaults.
     */
    fun expireTrialForTesting() {
        viewModelScope.launch {
            preferencesRepository.expireTrialForTesting()
        }
    }

    /**
     * Holds the three entitlement inputs together so the five-way combine in uiState can take them
     * as a single source.
     */
    private data class EntitlementState(
        val isPro: Boolean,
        val isTrialActive: Boolean,
        val trialDaysRemaining: Int
    )

    /**
     * Holds the eight prompter preferences merged from the two four-flow combines, which keeps the
     * uiState combine within five sources.
     */
    private data class PrompterPrefs(
        val speed: Int,
        val fontSize: Int,
        val fontFamily: String,
        val theme: String,
        val mirrorH: Boolean,
        val mirrorV: Boolean,
        val countdown: Int,
        val cameraOpacity: Float
    )

    /**
     * Holds the four text-to-speech preferences from a single four-flow combine.
     */
    private data class TtsPrefs(
        val speed: Float,
        val pitch: Float,
        val applyAll: Boolean,
        val voice: String?
    )

    /**
     * As a data class it supports destructuring. The component order a, b, c, d matches the order
     * the flows are passed to combine, so reordering the fields would swap values in
     * PrompterPrefs.
     */
    private data class Tuple4<A, B, C, D>(
        val a: A,
        val b: B,
        val c: C,
        val d: D
    )
}
