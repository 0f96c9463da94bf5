/*
 * Records the given launch timestamp in a mutable preferences snapshot, replacing any value stored
 * before under that key.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setFirstLaunchTimestamp(preferences: MutablePreferences, timestamp: Long) {
    preferences[UserPreferencesRepository.PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] = timestamp
}
