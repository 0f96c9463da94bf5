package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

// Key selector for lazy list items
internal object SpeechIdSelector : (SpeechEntity) -> Any {
    /**
     * Keys items by speech id, so keys follow the speech, not its position.
     */
    override fun invoke(it: SpeechEntity): Any =
        it.id
}
