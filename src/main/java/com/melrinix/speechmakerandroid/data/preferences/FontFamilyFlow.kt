/*
 * Turns a stream of preference snapshots into a stream of font family names, routing each snapshot
 * through FontFamilyFlowCollector.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontFamilyFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(FontFamilyFlowCollector(collector))
    }
}
