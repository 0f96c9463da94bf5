/*
 * Saves the global speed clamped to 0.5–2.0, so 2.5f is stored as 2.0f and 0.2f as 0.5f.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setGlobalTtsSpeed(preferences: MutablePreferences, speed: Float) {
    preferences[UserPreferencesRepository.PreferencesKeys.GLOBAL_TTS_SPEED] = speed.coerceIn(0.5f, 2.0f)
}
