/*
 * Returns a lambda that passes each id unchanged to onSelectSpeech.
 */
package com.melrinix.speechmakerandroid.ui.screens

internal fun SelectSpeechCallback(onSelectSpeech: (Long) -> Unit): (Long) -> Unit {
    return { newId -> onSelectSpeech(newId) }
}
