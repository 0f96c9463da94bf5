package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the default scroll speed, or 3 when none is stored.
 */
class DefaultScrollSpeedFlow(
  private val upstream: Flow<Preferences>
): Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Int>) {
    source.collect { preferences ->
      val mapped = preferences[PreferencesKeys.DEFAULT_SCROLL_SPEED] ?: 3
      // A missing key gives 3. A stored value passes through as is, with no range clamp.
      // Re-emits on every snapshot, including when only another key changed.
      collector.emit(mapped)
    }
  }
}
