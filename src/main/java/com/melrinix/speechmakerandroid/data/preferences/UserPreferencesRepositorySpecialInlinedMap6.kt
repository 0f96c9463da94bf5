/*
 * Turns each preferences snapshot into whole trial days left, measuring a 15-day window from the
 * stored first launch timestamp against the current clock; an absent or zero timestamp gives 15.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the number of trial days left, rounded up.
 * A missing or zero first launch timestamp yields the full 15 days.
 */
class UserPreferencesRepositorySpecialInlinedMap6(
  private val upstream: Flow<Preferences>
): Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) = collectMapped(upstream, collector)

  private suspend fun collectMapped(source: Flow<Preferences>, collector: FlowCollector<Int>) {
    source.collect { preferences ->
      val firstLaunch = preferences[PreferencesKeys.FIRST_LAUNCH_TIMESTAMP] ?: 0L
      val daysRemaining = if (firstLaunch == 0L) {
        15
      } else {
        val currentTime = System.currentTimeMillis()
        val trialPeriod = 15 * 24 * 60 * 60 * 1000L
        // Example: 14.5 days after first launch leaves half a day of milliseconds, which ceil
        // rounds up to 1.
        val timeRemaining = trialPeriod - (currentTime - firstLaunch)
        when {
          // A passed window gives 0, never a negative count; a future timestamp gives more than
          // 15.
          timeRemaining <= 0L -> 0
          else -> kotlin.math.ceil(timeRemaining.toDouble() / (24 * 60 * 60 * 1000L)).toInt()
        }
      }
      val value = daysRemaining
      collector.emit(value)
    }
  }
}
