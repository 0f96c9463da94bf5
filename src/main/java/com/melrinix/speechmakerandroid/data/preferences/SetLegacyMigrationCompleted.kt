/*
 * Sets the legacy-migration flag to true in the given mutable preferences; it takes no value for
 * resetting it.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setLegacyMigrationCompleted(preferences: MutablePreferences) {
    preferences[UserPreferencesRepository.PreferencesKeys.HAS_MIGRATED_LEGACY] = true
}
