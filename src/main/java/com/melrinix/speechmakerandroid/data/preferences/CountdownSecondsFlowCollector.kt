/*
 * Receives preference snapshots and emits one countdown length downstream for each one it
 * receives.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps Preferences to countdown seconds.
 */
internal class CountdownSecondsFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // An unset key yields 3; a stored value is passed on unchecked, so zero or negative
        // numbers reach collectors as they are.
        val seconds = preferences[UserPreferencesRepository.PreferencesKeys.COUNTDOWN_SECONDS] ?: 3
        collector.emit(seconds)
    }
}
