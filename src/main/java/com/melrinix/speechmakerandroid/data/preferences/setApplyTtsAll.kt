/*
 * Saves the flag under APPLY_TTS_ALL as given, replacing any earlier value in the mutable
 * preferences.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setApplyTtsAll(preferences: MutablePreferences, applyAll: Boolean) {
    preferences[UserPreferencesRepository.PreferencesKeys.APPLY_TTS_ALL] = applyAll
}
