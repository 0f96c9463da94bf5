/*
 * Stores the default font size clamped to 14..52, so 10 is saved as 14 and 60 as 52.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultFontSize(preferences: MutablePreferences, size: Int) {
    // Clamp to valid range
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_FONT_SIZE] = size.coerceIn(14, 52)
}
