/*
 * Stores whether the user is pro in the given mutable preferences, replacing the previous flag.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setProUser(preferences: MutablePreferences, isPro: Boolean) {
    preferences[UserPreferencesRepository.PreferencesKeys.IS_PRO_USER] = isPro
}
