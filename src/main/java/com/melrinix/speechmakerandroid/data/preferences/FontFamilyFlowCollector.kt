/*
 * Reads the default font family from each preferences snapshot and forwards it to the downstream
 * collector.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FontFamilyFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is absent it falls back to "sans_serif", so the downstream collector always
        // receives a non-null string.
        val fontFamily = value[UserPreferencesRepository.PreferencesKeys.DEFAULT_FONT_FAMILY] ?: "sans_serif"
        collector.emit(fontFamily)
    }
}
