/*
 * Receives preference snapshots and emits one theme name downstream for each one it receives.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps Preferences to theme name.
 */
internal class ThemeFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // A missing key falls back to "oled_dark"; a stored string is passed on without checking
        // it against any known theme.
        val theme = preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_THEME] ?: "oled_dark"
        collector.emit(theme)
    }
}
