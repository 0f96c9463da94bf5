/*
 * Receives preference snapshots and emits one horizontal mirror flag downstream for each one it
 * receives.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps Preferences to mirror H value.
 */
internal class MirrorHFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // An absent key means false, so mirroring stays off until it is stored; edits to other
        // keys re-emit the same flag.
        val mirrorH = preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_MIRROR_H] ?: false
        collector.emit(mirrorH)
    }
}
