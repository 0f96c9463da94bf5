package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps Preferences to mirror V value.
 */
internal class MirrorVFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Upstream errors and cancellation pass straight through; this wrapper only maps each emitted
     * value.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(MirrorVFlowCollector(collector))
    }
}
