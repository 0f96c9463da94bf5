/*
 * Turns a stream of preferences snapshots into a stream of last-opened speech ids by reading one
 * key from each snapshot and passing it downstream.
 */
package com.melrinix.speechmakerandroid.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LastOpenedSpeechIdCollector(
    private val collector: FlowCollector<Long?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // This is null when the key has never been written, and the null is still emitted.
        val lastOpenedSpeechId = value[UserPreferencesRepository.PreferencesKeys.LAST_OPENED_SPEECH_ID]
        collector.emit(lastOpenedSpeechId)
    }
}
