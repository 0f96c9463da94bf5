/*
 * Stores a speech id under the last-opened key, which LastOpenedSpeechIdFlow later reads back.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setLastOpenedSpeechId(preferences: MutablePreferences, id: Long) {
    preferences[UserPreferencesRepository.PreferencesKeys.LAST_OPENED_SPEECH_ID] = id
}
