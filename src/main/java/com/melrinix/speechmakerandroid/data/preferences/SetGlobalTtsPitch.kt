/*
 * Saves the global pitch clamped to 0.5–2.0, so 3.0f is stored as 2.0f and 0.1f as 0.5f.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setGlobalTtsPitch(preferences: MutablePreferences, pitch: Float) {
    preferences[UserPreferencesRepository.PreferencesKeys.GLOBAL_TTS_PITCH] = pitch.coerceIn(0.5f, 2.0f)
}
