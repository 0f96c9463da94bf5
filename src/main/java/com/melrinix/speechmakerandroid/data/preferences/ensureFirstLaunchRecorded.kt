/*
 * Writes the current time as the first-launch timestamp only when none is stored, and hands back
 * the effective time through the Ref holder.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

internal suspend fun ensureFirstLaunchRecorded(
    preferences: MutablePreferences,
    recordedTime: Ref.LongRef,
) {
    val existing = preferences[UserPreferencesRepository.PreferencesKeys.FIRST_LAUNCH_TIMESTAMP]
    // A stored zero counts as unset, so it is overwritten like a missing key.
    if (existing == null || existing == 0L) {
        recordedTime.element = System.currentTimeMillis()
        preferences[UserPreferencesRepository.PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] = recordedTime.element
    } else {
        recordedTime.element = existing
    }
}
