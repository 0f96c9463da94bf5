/*
 * Returns a lambda that passes each id unchanged to onEditSpeech.
 */
package com.melrinix.speechmakerandroid.ui.screens

internal fun EditSpeechCallback(onEditSpeech: (Long) -> Unit): (Long) -> Unit {
    return { newId -> onEditSpeech(newId) }
}
