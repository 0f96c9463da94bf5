package com.melrinix.speechmakerandroid.ui.viewmodels

/**
 * Each option pairs a sort order with its label text.
 */
enum class SpeechSortOption(
            val label: String,
        ) {
    RECENT("Recently Modified"),
    TITLE_AZ("Title (A to Z)"),
    TITLE_ZA("Title (Z to A)"),
    SHORTEST("Shortest First"),
    LONGEST("Longest First"),
}

/** Sort key of the library's sort menu; MANUAL keeps the order speeches were added in. */
enum class SpeechSortType { LAST_MODIFIED, CREATION_DATE, MANUAL }

/** Direction of the library's sort menu: DESCENDING is newest first. */
enum class SpeechSortOrder { ASCENDING, DESCENDING }
