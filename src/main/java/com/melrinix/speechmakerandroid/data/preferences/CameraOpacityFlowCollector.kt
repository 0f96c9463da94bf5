/*
 * Receives preference snapshots and passes exactly one opacity value downstream for each snapshot
 * it receives.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps Preferences to camera opacity.
 */
internal class CameraOpacityFlowCollector(
    private val collector: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // A missing key falls back to 0.6f, so an empty store still yields a value; changes to
        // other keys re-emit the same opacity.
        val opacity = preferences[UserPreferencesRepository.PreferencesKeys.CAMERA_OPACITY] ?: 0.6f
        collector.emit(opacity)
    }
}
