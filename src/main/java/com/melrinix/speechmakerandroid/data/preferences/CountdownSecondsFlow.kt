/*
 * Turns a stream of preference snapshots into a stream of countdown lengths in seconds, mapping
 * each snapshot through a wrapping collector.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps Preferences to countdown seconds.
 */
internal class CountdownSecondsFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call subscribes to the source anew with its own wrapping collector.
        flow.collect(CountdownSecondsFlowCollector(collector))
    }
}
