/*
 * Turns a stream of preference snapshots into a stream of camera opacity values by wrapping
 * whoever collects it in a mapping collector.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps Preferences to camera opacity.
 */
internal class CameraOpacityFlow(
    private val flow: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each call starts a fresh collection of the source, so every collector gets its own
        // mapping pass.
        flow.collect(CameraOpacityFlowCollector(collector))
    }
}
