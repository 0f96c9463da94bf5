package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to whether the 15-day trial is still running.
 * A missing or zero first launch timestamp counts as an active trial.
 */
class UserPreferencesRepositorySpecialInlinedMap5(
  private val upstream: Flow<Preferences>
): Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Boolean>) {
    source.collect { preferences ->
      val firstLaunch = preferences[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] ?: 0L
      val trialActive = if (firstLaunch == 0L) {
        true
      } else {
        val currentTime = System.currentTimeMillis()
        // 15*24*60*60 is 1,296,000 as Int; the 1000L factor widens it to Long, giving
        // 1,296,000,000 ms.
        val trialPeriod = 15 * 24 * 60 * 60 * 1000L
        // Strict <, so exactly 15 days after first launch is over. The clock is read only when a
        // snapshot arrives.
        currentTime - firstLaunch < trialPeriod
      }
      val value = trialActive
      collector.emit(value)
    }
  }
}
