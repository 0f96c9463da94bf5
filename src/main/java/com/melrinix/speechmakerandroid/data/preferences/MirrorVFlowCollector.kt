/*
 * Receives preference snapshots and emits one vertical mirror flag downstream for each one it
 * receives.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps Preferences to mirror V value.
 */
internal class MirrorVFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // An absent key means false, so mirroring stays off until it is saved; unrelated key
        // changes repeat the previous value.
        val mirrorV = preferences[UserPreferencesRepository.PreferencesKeys.DEFAULT_MIRROR_V] ?: false
        collector.emit(mirrorV)
    }
}
