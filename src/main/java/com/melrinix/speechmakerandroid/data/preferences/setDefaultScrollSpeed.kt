/*
 * Stores the default scroll speed clamped to 1..9, so 0 is saved as 1 and 12 as 9.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultScrollSpeed(preferences: MutablePreferences, speed: Int) {
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_SCROLL_SPEED] = speed.coerceIn(1, 9)
}
