/*
 * Turns a stream of preference snapshots into a stream of theme name strings via a wrapping
 * collector.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps Preferences to theme name.
 */
internal class ThemeFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collection wraps the given collector, so the mapping runs once per snapshot the
        // source emits.
        flow.collect(ThemeFlowCollector(collector))
    }
}
