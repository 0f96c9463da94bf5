/*
 * Turns a stream of preferences snapshots into a stream of the stored first launch timestamp,
 * giving 0 when the key is absent.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the first launch timestamp, or 0 when none is stored.
 */
class UserPreferencesRepositorySpecialInlinedMap4(
  private val upstream: Flow<Preferences>
): Flow<Long> {
  override suspend fun collect(collector: FlowCollector<Long>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Long>) {
    source.collect { preferences ->
      val mapped = preferences[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] ?: 0L
      val value = mapped
      // A stored 0 and a missing key emit the same value, so collectors cannot tell them apart;
      // every snapshot emits, repeats included.
      collector.emit(value)
    }
  }
}
