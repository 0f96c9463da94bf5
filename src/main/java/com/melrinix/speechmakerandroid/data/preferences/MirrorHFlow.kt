package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps Preferences to mirror H value.
 */
internal class MirrorHFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Emits once per upstream Preferences value, even when the mirror flag itself is unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(MirrorHFlowCollector(collector))
    }
}
