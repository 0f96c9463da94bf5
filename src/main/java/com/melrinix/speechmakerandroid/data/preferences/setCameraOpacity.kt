/*
 * Stores camera opacity clamped to 0.1..1.0, so 0.0 is saved as 0.1 and 1.5 as 1.0.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setCameraOpacity(preferences: MutablePreferences, opacity: Float) {
    preferences[UserPreferencesRepository.PreferencesKeys.CAMERA_OPACITY] = opacity.coerceIn(0.1f, 1.0f)
}
