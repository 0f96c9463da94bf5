/*
 * Turns a stream of preferences snapshots into a stream of booleans: true once any value is stored
 * under FIRST_LAUNCH_TIMESTAMP, false while that key is absent.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to a boolean value.
 */
class UserPreferencesRepositorySpecialInlinedMap3(
  private val upstream: Flow<Preferences>
): Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Boolean>) {
    source.collect { preferences ->
      val mapped = preferences[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] != null
      val value = mapped
      // Emits on every snapshot, so the same result repeats whenever some other key changes.
      collector.emit(value)
    }
  }
}
