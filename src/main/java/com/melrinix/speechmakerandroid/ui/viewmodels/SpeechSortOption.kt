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
