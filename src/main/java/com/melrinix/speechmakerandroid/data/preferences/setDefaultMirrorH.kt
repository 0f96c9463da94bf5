/*
 * Saves the mirrored flag under DEFAULT_MIRROR_H, replacing any earlier value; DEFAULT_MIRROR_V is
 * a separate key.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultMirrorH(preferences: MutablePreferences, mirrored: Boolean) {
    preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_MIRROR_H] = mirrored
}
