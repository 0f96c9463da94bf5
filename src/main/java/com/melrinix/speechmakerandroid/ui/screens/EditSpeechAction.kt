/*
 * Click action that passes the current speech's id to onEdit, and does nothing while no speech is
 * loaded.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

internal class EditSpeechAction(
    private val speech: SpeechEntity?,
    private val onEdit: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (speech != null) {
            onEdit(speech.id)
        }
    }
}
