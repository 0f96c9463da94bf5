/*
 * Holds the speech list screen's state as one immutable value. The full speeches list sits beside
 * filteredSpeeches, along with the search, sort and category choices, the pro, trial and
 * full-access flags, and the recent-speech details. By default the trial is active with 15 days
 * left, full access is on and the category is "All".
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/**
 * Sorting is kept in three separate fields, and their defaults are RECENT, LAST_MODIFIED and
 * DESCENDING. lastOpenedSpeechId and recentSpeech start as null.
 */
data class SpeechListUiState(
    val speeches: List<SpeechEntity> = emptyList(),
    val filteredSpeeches: List<SpeechEntity> = emptyList(),
    val searchQuery: String = "",
    val isSearchActive: Boolean = false,
    val sortOption: SpeechSortOption = SpeechSortOption.RECENT,
    val sortType: SpeechSortType = SpeechSortType.LAST_MODIFIED,
    val sortOrder: SpeechSortOrder = SpeechSortOrder.DESCENDING,
    val selectedCategory: String = "All",
    val allCategories: List<String> = emptyList(),
    val isPro: Boolean = false,
    val isTrialActive: Boolean = true,
    val trialDaysRemaining: Int = 15,
    val isTrialExpired: Boolean = false,
    val isFullAccess: Boolean = true,
    val dormantSpeechesCount: Int = 0,
    val lastOpenedSpeechId: Long? = null,
    val recentSpeech: SpeechEntity? = null,
    val isEmptyDatabase: Boolean = false,
    val hasTargetedAdUnlock: Boolean = false
)
