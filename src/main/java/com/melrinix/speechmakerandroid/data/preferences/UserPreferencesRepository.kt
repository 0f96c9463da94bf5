package com.melrinix.speechmakerandroid.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Repository for accessing user preferences stored in DataStore.
 * Used for simple, lightweight key-value storage.
 */
class UserPreferencesRepository(private val context: Context) {

    /**
     * The string names are the keys on disk. Renaming one orphans the values already saved under
     * it, and the type of each key must stay the same to read them back.
     */
    private object PreferencesKeys {
        val LAST_OPENED_SPEECH_ID = longPreferencesKey("last_opened_speech_id")
        val HAS_MIGRATED_LEGACY = booleanPreferencesKey("has_migrated_legacy")
        val IS_PRO_USER = booleanPreferencesKey("is_pro_user")
        val FIRST_LAUNCH_TIMESTAMP = longPreferencesKey("first_launch_timestamp")

        // Teleprompter defaults
        val DEFAULT_SCROLL_SPEED = intPreferencesKey("default_scroll_speed")
        val DEFAULT_FONT_SIZE = intPreferencesKey("default_font_size")
        val DEFAULT_FONT_FAMILY = stringPreferencesKey("default_font_family")
        val DEFAULT_THEME = stringPreferencesKey("default_theme")
        val DEFAULT_MIRROR_H = booleanPreferencesKey("default_mirror_h")
        val DEFAULT_MIRROR_V = booleanPreferencesKey("default_mirror_v")

        // Global Recording Settings
        val COUNTDOWN_SECONDS = intPreferencesKey("countdown_seconds")
        val CAMERA_OPACITY = floatPreferencesKey("camera_opacity")
        val GLOBAL_TTS_SPEED = floatPreferencesKey("global_tts_speed")
        val GLOBAL_TTS_PITCH = floatPreferencesKey("global_tts_pitch")
        val APPLY_TTS_ALL = booleanPreferencesKey("apply_tts_all")
        val DEFAULT_TTS_VOICE = stringPreferencesKey("default_tts_voice")
    }

    /** Returns the last opened speech ID, or -1L if none. */
    val lastOpenedSpeechId: Flow<Long> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.LAST_OPENED_SPEECH_ID] ?: -1L }

    /** Returns true if legacy data has been migrated, false otherwise. */
    val hasMigratedLegacy: Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.HAS_MIGRATED_LEGACY] ?: false }

    /** Returns true if the user has upgraded to the pro version, false otherwise. */
    val isProUser: Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.IS_PRO_USER] ?: false }

    /** Returns the timestamp of the first launch in milliseconds, or 0L if not yet tracked. */
    val firstLaunchTimestamp: Flow<Long> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] ?: 0L }

    suspend fun setLastOpenedSpeechId(id: Long) {
        context.dataStore.edit { prefs -> prefs[PreferencesKeys.LAST_OPENED_SPEECH_ID] = id }
    }

    suspend fun setLegacyMigrationCompleted() {
        context.dataStore.edit { prefs -> prefs[PreferencesKeys.HAS_MIGRATED_LEGACY] = true }
    }

    suspend fun setProUser(isPro: Boolean) {
        context.dataStore.edit { prefs -> prefs[PreferencesKeys.IS_PRO_USER] = isPro }
    }

    // --- Teleprompter Defaults ---

    val defaultScrollSpeed: Flow<Int> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_SCROLL_SPEED] ?: 2 }
    val defaultFontSize: Flow<Int> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_FONT_SIZE] ?: 32 }
    val defaultFontFamily: Flow<String> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_FONT_FAMILY] ?: "Montserrat" }
    val defaultTheme: Flow<String> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_THEME] ?: "black_yellow" }
    val defaultMirrorH: Flow<Boolean> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_MIRROR_H] ?: false }
    val defaultMirrorV: Flow<Boolean> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_MIRROR_V] ?: false }

    suspend fun setDefaultScrollSpeed(speed: Int) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_SCROLL_SPEED] = speed }
    }

    suspend fun setDefaultFontSize(size: Int) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_FONT_SIZE] = size }
    }

    suspend fun setDefaultFontFamily(fontFamily: String) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_FONT_FAMILY] = fontFamily }
    }

    suspend fun setDefaultTheme(theme: String) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_THEME] = theme }
    }

    suspend fun setDefaultMirrorH(mirrored: Boolean) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_MIRROR_H] = mirrored }
    }

    suspend fun setDefaultMirrorV(mirrored: Boolean) {
        context.dataStore.edit { it[PreferencesKeys.DEFAULT_MIRROR_V] = mirrored }
    }

    // --- Global Recording Settings ---

    val countdownSeconds: Flow<Int> =
        context.dataStore.data.map { it[PreferencesKeys.COUNTDOWN_SECONDS] ?: 3 }
    val cameraOpacity: Flow<Float> =
        context.dataStore.data.map { it[PreferencesKeys.CAMERA_OPACITY] ?: 0.85f }
    val globalTtsSpeed: Flow<Float> =
        context.dataStore.data.map { it[PreferencesKeys.GLOBAL_TTS_SPEED] ?: 1.0f }
    val globalTtsPitch: Flow<Float> =
        context.dataStore.data.map { it[PreferencesKeys.GLOBAL_TTS_PITCH] ?: 1.0f }
    val applyTtsAll: Flow<Boolean> =
        context.dataStore.data.map { it[PreferencesKeys.APPLY_TTS_ALL] ?: false }
    /**
     * There is no fallback here, so null means no voice has been chosen.
     */
    val defaultTtsVoice: Flow<String?> =
        context.dataStore.data.map { it[PreferencesKeys.DEFAULT_TTS_VOICE] }

    suspend fun setCountdownSeconds(seconds: Int) {
        context.dataStore.edit { it[PreferencesKeys.COUNTDOWN_SECONDS] = seconds }
    }

    suspend fun setCameraOpacity(opacity: Float) {
        context.dataStore.edit { it[PreferencesKeys.CAMERA_OPACITY] = opacity }
    }

    suspend fun setGlobalTtsSpeed(speed: Float) {
        context.dataStore.edit { it[PreferencesKeys.GLOBAL_TTS_SPEED] = speed }
    }

    suspend fun setGlobalTtsPitch(pitch: Float) {
        context.dataStore.edit { it[PreferencesKeys.GLOBAL_TTS_PITCH] = pitch }
    }

    suspend fun setApplyTtsAll(applyAll: Boolean) {
        context.dataStore.edit { it[PreferencesKeys.APPLY_TTS_ALL] = applyAll }
    }

    suspend fun setDefaultTtsVoice(voiceName: String?) {
        // Preferences cannot hold null, so a null voice removes the key. defaultTtsVoice then
        // emits null again.
        context.dataStore.edit { if (voiceName != null) it[PreferencesKeys.DEFAULT_TTS_VOICE] = voiceName else it.remove(PreferencesKeys.DEFAULT_TTS_VOICE) }
    }

    /**
     * Sets the first-launch timestamp if it hasn't been recorded yet, then returns it.
     * Idempotent: safe to call on every app start.
     */
    suspend fun ensureFirstLaunchRecorded(): Long {
        var result = 0L
        // The read and the conditional write share one edit transaction, so concurrent callers
        // cannot each record a different first-launch time.
        context.dataStore.edit { prefs ->
            val existing = prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP]
            if (existing == null) {
                val now = System.currentTimeMillis()
                prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] = now
                result = now
            } else {
                result = existing
            }
        }
        // The value is captured through result because edit returns the updated Preferences, not
        // the lambda's value.
        return result
    }

    /** Manually records the first launch timestamp. */
    suspend fun setFirstLaunchTimestamp(timestamp: Long) {
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] = timestamp
        }
    }

    // --- Trial & subscription flows ---

    /** Returns true if the trial is still within the 15-day window. */
    val isTrialActive: Flow<Boolean> =
        context.dataStore.data.map { prefs ->
            val now = System.currentTimeMillis()
            // The current time is read only when DataStore emits. This flow does not flip to false
            // as time passes until the preferences change or it is collected again.
            val first = prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP]
                ?: return@map true // not yet recorded -> assume still in trial
            // The comparison is strict, so at exactly 15 days elapsed the trial is inactive. A
            // first-launch time later than the current clock makes elapsed negative and keeps the
            // trial active.
            now - first < TRIAL_DURATION_MS
        }

    /** Returns the number of whole days remaining in the trial (0 if expired, 15 if brand new). */
    val trialDaysRemaining: Flow<Int> =
        context.dataStore.data.map { prefs ->
            val now = System.currentTimeMillis()
            // An unrecorded timestamp counts as "just started", so this gives a full 15 days. That
            // matches isTrialActive returning true in the same case.
            val first = prefs[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] ?: now
            val elapsed = now - first
            // Whole days round down, so one millisecond after first launch leaves 1,295,999,999
            // ms, which gives 14. The result is 15 only when elapsed is zero or negative.
            val remainingMs = (TRIAL_DURATION_MS - elapsed).coerceAtLeast(0)
            (remainingMs / (24L * 60 * 60 * 1000)).toInt()
        }

    /** Returns true if the user has an active Pro or Trial access. */
    val isFullAccessActive: Flow<Boolean> = combine(isProUser, isTrialActive) { pro, trialActive ->
        pro || trialActive
    }

    /** Resets the trial by updating the first-launch timestamp to right now. */
    suspend fun resetTrial() {
        // This overwrites any existing value, unlike ensureFirstLaunchRecorded, and restarts the
        // 15-day window.
        setFirstLaunchTimestamp(System.currentTimeMillis())
    }

    /** Force-expires the trial by back-dating the first launch by 16 days (for testing). */
    suspend fun expireTrialForTesting() {
        // Sixteen days is past the 15-day limit, so isTrialActive becomes false and
        // trialDaysRemaining becomes 0.
        setFirstLaunchTimestamp(System.currentTimeMillis() - (16L * 24 * 60 * 60 * 1000))
    }

    companion object {
        const val TRIAL_DURATION_DAYS = 15L
        /**
         * 15 days is 15 × 86,400,000 = 1,296,000,000 ms. The 24L literal keeps the product in Long
         * arithmetic.
         */
        const val TRIAL_DURATION_MS = TRIAL_DURATION_DAYS * 24L * 60 * 60 * 1000
    }
}
