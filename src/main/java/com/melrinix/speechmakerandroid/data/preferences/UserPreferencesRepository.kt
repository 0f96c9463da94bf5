package com.melrinix.speechmakerandroid.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/** The app's one preferences file; the delegate keeps a single DataStore per process. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * Repository for accessing user preferences stored in DataStore.
 * Used for simple, lightweight key-value storage.
 */
class UserPreferencesRepository(private val context: Context) {

    /**
     * The string names are the keys on disk. Renaming one orphans the values already saved under
     * it, and the type of each key must stay the same to read them back.
     */
    internal object PreferencesKeys {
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
        LastOpenedSpeechIdFlow(context.dataStore.data).map { it ?: -1L }

    /** Returns true if legacy data has been migrated, false otherwise. */
    val hasMigratedLegacy: Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.HAS_MIGRATED_LEGACY] ?: false }

    /** Returns true if the user has upgraded to the pro version, false otherwise. */
    val isProUser: Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[PreferencesKeys.IS_PRO_USER] ?: false }

    /** Returns the timestamp of the first launch in milliseconds, or 0L if not yet tracked. */
    val firstLaunchTimestamp: Flow<Long> =
        UserPreferencesRepositorySpecialInlinedMap4(context.dataStore.data)

    suspend fun setLastOpenedSpeechId(id: Long) {
        context.dataStore.edit { prefs -> setLastOpenedSpeechId(prefs, id) }
    }

    suspend fun setLegacyMigrationCompleted() {
        context.dataStore.edit { prefs -> setLegacyMigrationCompleted(prefs) }
    }

    suspend fun setProUser(isPro: Boolean) {
        context.dataStore.edit { prefs -> setProUser(prefs, isPro) }
    }

    // --- Teleprompter Defaults ---

    val defaultScrollSpeed: Flow<Int> =
        DefaultScrollSpeedFlow(context.dataStore.data)
    val defaultFontSize: Flow<Int> =
        DefaultFontSizeFlow(context.dataStore.data)
    val defaultFontFamily: Flow<String> =
        FontFamilyFlow(context.dataStore.data)
    val defaultTheme: Flow<String> =
        ThemeFlow(context.dataStore.data)
    val defaultMirrorH: Flow<Boolean> =
        MirrorHFlow(context.dataStore.data)
    val defaultMirrorV: Flow<Boolean> =
        MirrorVFlow(context.dataStore.data)

    suspend fun setDefaultScrollSpeed(speed: Int) {
        context.dataStore.edit { setDefaultScrollSpeed(it, speed) }
    }

    suspend fun setDefaultFontSize(size: Int) {
        context.dataStore.edit { setDefaultFontSize(it, size) }
    }

    suspend fun setDefaultFontFamily(fontFamily: String) {
        context.dataStore.edit { setDefaultFontFamily(it, fontFamily) }
    }

    suspend fun setDefaultTheme(theme: String) {
        context.dataStore.edit { setDefaultTheme(it, theme) }
    }

    suspend fun setDefaultMirrorH(mirrored: Boolean) {
        context.dataStore.edit { setDefaultMirrorH(it, mirrored) }
    }

    suspend fun setDefaultMirrorV(mirrored: Boolean) {
        context.dataStore.edit { setDefaultMirrorV(it, mirrored) }
    }

    // --- Global Recording Settings ---

    val countdownSeconds: Flow<Int> =
        CountdownSecondsFlow(context.dataStore.data)
    val cameraOpacity: Flow<Float> =
        CameraOpacityFlow(context.dataStore.data)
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
        context.dataStore.edit { setCountdownSeconds(it, seconds) }
    }

    suspend fun setCameraOpacity(opacity: Float) {
        context.dataStore.edit { setCameraOpacity(it, opacity) }
    }

    suspend fun setGlobalTtsSpeed(speed: Float) {
        context.dataStore.edit { setGlobalTtsSpeed(it, speed) }
    }

    suspend fun setGlobalTtsPitch(pitch: Float) {
        context.dataStore.edit { setGlobalTtsPitch(it, pitch) }
    }

    suspend fun setApplyTtsAll(applyAll: Boolean) {
        context.dataStore.edit { setApplyTtsAll(it, applyAll) }
    }

    suspend fun setDefaultTtsVoice(voiceName: String?) {
        // Preferences cannot hold null, so a null voice removes the key. defaultTtsVoice then
        // emits null again.
        context.dataStore.edit { setDefaultTtsVoice(it, voiceName) }
    }

    /**
     * Sets the first-launch timestamp if it hasn't been recorded yet, then returns it.
     * Idempotent: safe to call on every app start.
     */
    suspend fun ensureFirstLaunchRecorded(): Long {
        val result = Ref.LongRef()
        // The read and the conditional write share one edit transaction, so concurrent callers
        // cannot each record a different first-launch time.
        context.dataStore.edit { prefs -> ensureFirstLaunchRecorded(prefs, result) }
        // The value is captured through result because edit returns the updated Preferences, not
        // the lambda's value.
        return result.element
    }

    /** Manually records the first launch timestamp. */
    suspend fun setFirstLaunchTimestamp(timestamp: Long) {
        context.dataStore.edit { prefs ->
            setFirstLaunchTimestamp(prefs, timestamp)
        }
    }

    // --- Trial & subscription flows ---

    /** Returns true if the trial is still within the 15-day window. */
    val isTrialActive: Flow<Boolean> =
        // The current time is read only when DataStore emits. This flow does not flip to false
        // as time passes until the preferences change or it is collected again.
        UserPreferencesRepositorySpecialInlinedMap5(context.dataStore.data)

    /** Returns the number of days remaining in the trial, partial days rounded up (0 if expired, 15 if brand new). */
    val trialDaysRemaining: Flow<Int> =
        UserPreferencesRepositorySpecialInlinedMap6(context.dataStore.data)

    /** Returns true if the user has an active Pro or Trial access. */
    val isFullAccessActive: Flow<Boolean> = combine(isProUser, isTrialActive) { pro, trialActive ->
        isFullAccessActive(pro, trialActive)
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
