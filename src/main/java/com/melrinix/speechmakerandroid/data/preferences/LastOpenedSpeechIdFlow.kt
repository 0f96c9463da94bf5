/*
 * Presents the preferences flow as a flow of last-opened speech ids. Each collection wraps the
 * downstream collector in LastOpenedSpeechIdCollector and collects the upstream through it.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastOpenedSpeechIdFlow(private val upstream: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(LastOpenedSpeechIdCollector(collector))
    }
}
