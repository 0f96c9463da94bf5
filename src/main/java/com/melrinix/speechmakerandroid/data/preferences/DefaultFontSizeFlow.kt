package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the default font size, or 24 when none is stored.
 */
class DefaultFontSizeFlow(
  private val upstream: Flow<Preferences>
): Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Int>) {
    source.collect { preferences ->
      val mapped = preferences[PreferencesKeys.DEFAULT_FONT_SIZE] ?: 24
      // A missing key gives 24. A stored size passes through as is, with no bounds applied.
      // Re-emits on every snapshot, including when only another key changed.
      collector.emit(mapped)
    }
  }
}
