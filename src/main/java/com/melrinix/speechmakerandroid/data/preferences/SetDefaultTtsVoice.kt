/*
 * Stores or clears the default text-to-speech voice name in a mutable preferences snapshot.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultTtsVoice(preferences: MutablePreferences, voiceName: String?) {
    if (voiceName != null) {
        preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_TTS_VOICE] = voiceName
    } else {
        // A null name removes the key, so readers get null back instead of the previously stored
        // voice.
        preferences.remove(UserPreferencesRepository.PreferencesKeys.DEFAULT_TTS_VOICE)
    }
}
