/*
 * Writes the given theme string into a mutable preferences snapshot, replacing any default theme
 * stored before.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultTheme(preferences: MutablePreferences, theme: String) {
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_THEME] = theme
}
