/*
 * Stores the default font family string as given, with no check against any list of known fonts.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultFontFamily(preferences: MutablePreferences, fontFamily: String) {
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_FONT_FAMILY] = fontFamily
}
