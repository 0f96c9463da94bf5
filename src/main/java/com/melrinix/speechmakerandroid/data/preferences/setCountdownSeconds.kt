/*
 * Stores countdown seconds without clamping, so zero or negative values are written exactly as
 * passed.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setCountdownSeconds(preferences: MutablePreferences, seconds: Int) {
    preferences[UserPreferencesRepository.PreferencesKeys.COUNTDOWN_SECONDS] = seconds
}
