/*
 * Wraps onEditSpeech in a new lambda that forwards each id unchanged.
 */
package com.melrinix.speechmakerandroid.ui.screens

internal fun EditSpeechCallbackAlt(onEditSpeech: (Long) -> Unit): (Long) -> Unit {
    return { newId -> onEditSpeech(newId) }
}
