/*
 * Holds the editor screen's state for one speech as a single immutable value: the editable text
 * fields, text statistics such as word count, estimated minutes and reading grade and ease, the
 * speaking rate, and flags for new, loading and unsaved. The stored entity is kept in
 * originalSpeech, and canSave is recomputed on each read.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/**
 * The defaults describe a new speech that is still loading: isNew and isLoading are both true, and
 * estimatedMinutes is 1 even though wordCount is 0.
 */
data class SpeechEditorUiState(
    val speechId: Long = 0L,
    val title: String = "",
    val author: String = "",
    val orator: String = "",
    val location: String = "",
    val speechDate: String = "",
    val content: String = "",
    val wordCount: Int = 0,
    val estimatedMinutes: Int = 1,
    val readingLevelGrade: Double = 0.0,
    val readingLevelBadge: String = "",
    val readingEase: Double = 100.0,
    val wordsPerMinuteRate: Int = 130,
    val historicalContext: String = "",
    val category: String = "Speeches",
    val isNew: Boolean = true,
    val isLoading: Boolean = true,
    val hasUnsavedChanges: Boolean = false,
    val originalSpeech: SpeechEntity? = null
) {
    // Saving writes "Untitled Speech" for a blank title, so a script alone is enough.
    val canSave: Boolean get() = title.isNotBlank() || content.isNotBlank()
}
