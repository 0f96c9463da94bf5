/*
 * Saves the mirrored flag under DEFAULT_MIRROR_V, replacing any earlier value; DEFAULT_MIRROR_H is
 * a separate key.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultMirrorV(preferences: MutablePreferences, mirrored: Boolean) {
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_MIRROR_V] = mirrored
}
