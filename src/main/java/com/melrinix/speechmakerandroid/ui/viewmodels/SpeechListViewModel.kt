/*
 * Builds the speech list screen's state by merging the stored speeches, the user's search, sort
 * and category choices, the entitlement status and the last-opened speech id into one StateFlow.
 * The public setters write to private MutableStateFlows, and combine recomputes the whole state
 * each time any source emits. Without Pro or an active trial, only default speeches are shown, and
 * the create and import calls stop early. Write actions run in viewModelScope and save the new
 * speech as last opened before calling the caller's callback.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.importer.DocumentImporter
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import com.melrinix.speechmakerandroid.data.templates.SpeechTemplate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SpeechListViewModel(
    private val repository: SpeechRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val billingRepository: BillingRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    private val _isSearchActive = MutableStateFlow(false)
    private val _sortOption = MutableStateFlow(SpeechSortOption.RECENT)
    /**
     * "All" is the value meaning no category filter; the pipeline compares it literally and skips
     * category matching when it is selected.
     */
    private val _selectedCategory = MutableStateFlow("All")
    /**
     * Starts as last modified, newest first; this pair sets the final shown order, ahead of the
     * sort option.
     */
    private val _sortTypeAndOrder = MutableStateFlow(SpeechSortType.LAST_MODIFIED to SpeechSortOrder.DESCENDING)

    private data class EntitlementState(
        val isPro: Boolean,
        val isTrialActive: Boolean,
        val trialDaysRemaining: Int
    )

    /**
     * Bundles four values so the main combine below needs only five flows, the most that kotlinx's
     * typed combine overloads accept.
     */
    private data class Quad<A, B, C, D>(
        val a: A,
        val b: B,
        val c: C,
        val d: D
    )

    /**
     * Emits a new Quad whenever any of the four search inputs changes, so one filter change reruns
     * the whole pipeline.
     */
    private val _searchFilter: Flow<Quad<String, Boolean, SpeechSortOption, String>> = combine(
        _searchQuery,
        _isSearchActive,
        _sortOption,
        _selectedCategory
    ) { query, active, sort, category ->
        Quad(query, active, sort, category)
    }

    /**
     * Pro status comes from billing, while trial status and remaining days come from preferences;
     * all three are needed before anything is emitted.
     */
    private val _entitlementState: Flow<EntitlementState> = combine(
        billingRepository.isProUser,
        preferencesRepository.isTrialActive,
        preferencesRepository.trialDaysRemaining
    ) { isPro, isTrial, daysRemaining ->
        EntitlementState(isPro, isTrial, daysRemaining)
    }

    /**
     * WhileSubscribed(5000) keeps the upstream flows running for five seconds after the last
     * collector leaves, so a short resubscription does not restart them; collectors see the
     * default SpeechListUiState() until the first combined value arrives.
     */
    val uiState: StateFlow<SpeechListUiState> = combine(
        repository.allSpeeches,
        _searchFilter,
        _entitlementState,
        preferencesRepository.lastOpenedSpeechId,
        _sortTypeAndOrder
    ) { speeches, filter, entitlement, lastOpened, (sortType, sortOrder) ->
        val (query, searchActive, sort, category) = filter
        // Either Pro or an active trial gives full access.
        val isFullAccess = entitlement.isPro || entitlement.isTrialActive
        // Counts non-default speeches across the whole unscoped list, whatever the access level;
        // for example, 3 defaults plus 7 user speeches gives 7.
        val lockedCount = speeches.count { !it.isDefault }
        
        val scopedSpeeches = if (isFullAccess) {
            speeches
        } else {
            // Without full access, only default speeches stay visible; the others are kept in
            // storage but hidden here.
            speeches.filter { it.isDefault }
        }
        
        val filteredBySearch = if (query.isBlank()) {
            scopedSpeeches
        } else {
            // Blank or whitespace-only queries were handled above, so this runs only for real
            // text; a query such as "  Lincoln " becomes "lincoln" and matches any of the five
            // fields as a substring.
            val lowerQuery = query.trim().lowercase()
            scopedSpeeches.filter {
                it.title.lowercase().contains(lowerQuery) ||
                it.author.lowercase().contains(lowerQuery) ||
                it.orator.lowercase().contains(lowerQuery) ||
                it.location.lowercase().contains(lowerQuery) ||
                it.content.lowercase().contains(lowerQuery)
            }
        }
        
        val filteredByCategory = if (category == "All") {
            filteredBySearch
        } else {
            filteredBySearch.filter {
                // Used only by the whole-word fallback for categories with no named branch.
                val lowerCategory = category.lowercase()
                val matchesCategoryField = it.category.equals(category, ignoreCase = true)
                // Tag matching is a plain substring test, so "Work" also matches "#Workshop" in
                // the title or content.
                val matchesTag = it.content.contains("#$category", ignoreCase = true) || it.title.contains("#$category", ignoreCase = true)
                
                if (matchesCategoryField || matchesTag) {
                    true
                } else {
                    // Runs only when neither the category field nor a tag matched; each named
                    // category adds its own title, location or content keyword checks, and
                    // "Speeches" also takes speeches with a blank category.
                    when (category) {
                        "Poems" -> (it.category.equals("Poems", ignoreCase = true) || it.location.contains("Poetry", ignoreCase = true))
                        "Monologues" -> (it.category.equals("Monologues", ignoreCase = true) || it.title.contains("Monologue", ignoreCase = true))
                        "Lyrics" -> (it.category.equals("Lyrics", ignoreCase = true) || it.content.contains("[Verse", ignoreCase = true) || it.content.contains("[Chorus", ignoreCase = true))
                        "Podcasts" -> (it.category.equals("Podcasts", ignoreCase = true) || it.title.contains("Podcast", ignoreCase = true))
                        "Movies" -> (it.category.equals("Movies", ignoreCase = true) || it.location.contains("Film", ignoreCase = true) || it.location.contains("Movie", ignoreCase = true))
                        "TV" -> (it.category.equals("TV", ignoreCase = true) || it.location.contains("TV", ignoreCase = true))
                        "Stand-Up" -> (it.category.equals("Stand-Up", ignoreCase = true) || it.title.contains("Comedy", ignoreCase = true))
                        "Work" -> (it.category.equals("Work", ignoreCase = true) || it.location.contains("Summit", ignoreCase = true) || it.location.contains("Keynote", ignoreCase = true))
                        "School" -> (it.category.equals("School", ignoreCase = true) || it.location.contains("Commencement", ignoreCase = true))
                        "Sermons" -> (it.category.equals("Sermons", ignoreCase = true) || it.title.contains("Sermon", ignoreCase = true))
                        "Toasts" -> (it.category.equals("Toasts", ignoreCase = true) || it.title.contains("Toast", ignoreCase = true))
                        "Speeches" -> (it.category.isBlank() || it.category.equals("Speeches", ignoreCase = true))
                        // Other categories match as a whole word in the title or location
                        else -> Regex("\\b" + Regex.escape(lowerCategory) + "\\b", RegexOption.IGNORE_CASE)
                            .containsMatchIn(it.title + " " + it.location)
                    }
                }
            }
        }
        
        // This first pass gives the base order that the sort-key pass below keeps for ties.
        val sorted = when (sort) {
            SpeechSortOption.RECENT -> filteredByCategory.sortedByDescending { it.updatedAt }
            SpeechSortOption.TITLE_AZ -> filteredByCategory.sortedBy { it.title.lowercase() }
            SpeechSortOption.TITLE_ZA -> filteredByCategory.sortedByDescending { it.title.lowercase() }
            SpeechSortOption.SHORTEST -> filteredByCategory.sortedBy { it.content.length }
            SpeechSortOption.LONGEST -> filteredByCategory.sortedByDescending { it.content.length }
        }
        // The sort menu's key and direction decide the shown order; the option above breaks ties.
        val sortKey: (SpeechEntity) -> Long = when (sortType) {
            SpeechSortType.LAST_MODIFIED -> { it -> it.updatedAt }
            SpeechSortType.CREATION_DATE -> { it -> it.createdAt }
            // Manual order falls back to the database id, which follows insertion order only if
            // ids are assigned in increasing order.
            SpeechSortType.MANUAL -> { it -> it.id }
        }
        // sortedBy and sortedByDescending are stable, so speeches with equal keys keep the order
        // from the option sort; for example, two speeches with the same updatedAt stay in A–Z
        // order under TITLE_AZ.
        val ordered = if (sortOrder == SpeechSortOrder.ASCENDING) sorted.sortedBy(sortKey) else sorted.sortedByDescending(sortKey)
        
        // speeches holds the access-scoped list, not the filtered one, and allCategories lists its
        // non-blank categories once each, in first-seen order.
        SpeechListUiState(
            speeches = scopedSpeeches,
            filteredSpeeches = ordered,
            searchQuery = query,
            isSearchActive = searchActive,
            sortOption = sort,
            sortType = sortType,
            sortOrder = sortOrder,
            selectedCategory = category,
            allCategories = scopedSpeeches.map { it.category }.filter { it.isNotBlank() }.distinct(),
            isPro = entitlement.isPro,
            isTrialActive = entitlement.isTrialActive,
            trialDaysRemaining = entitlement.trialDaysRemaining,
            isTrialExpired = !isFullAccess,
            isFullAccess = isFullAccess,
            dormantSpeechesCount = lockedCount,
            lastOpenedSpeechId = if (isFullAccess) lastOpened else null,
            recentSpeech = if (isFullAccess) scopedSpeeches.find { it.id == lastOpened } else null,
            isEmptyDatabase = speeches.isEmpty()
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = SpeechListUiState()
    )

    fun onSearchQueryChange(newQuery: String) {
        _searchQuery.value = newQuery
    }

    fun setSearchActive(active: Boolean) {
        _isSearchActive.value = active
        // Closing search also clears the query, so the list returns to unfiltered results.
        if (!active) {
            _searchQuery.value = ""
        }
    }

    fun setSortOption(option: SpeechSortOption) {
        _sortOption.value = option
    }

    fun setSort(type: SpeechSortType) {
        // Changes only the key and keeps the current direction; setOrder does the reverse.
        _sortTypeAndOrder.value = _sortTypeAndOrder.value.copy(first = type)
    }

    fun setOrder(order: SpeechSortOrder) {
        _sortTypeAndOrder.value = _sortTypeAndOrder.value.copy(second = order)
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    fun deleteSpeech(speech: SpeechEntity) {
        viewModelScope.launch {
            repository.deleteSpeech(speech)
        }
    }

    /**
     * Inserts the same entity again, so a speech removed by deleteSpeech can be brought back.
     */
    fun restoreSpeech(speech: SpeechEntity) {
        viewModelScope.launch {
            repository.insertSpeech(speech)
        }
    }

    fun setLastOpenedSpeech(speechId: Long) {
        viewModelScope.launch {
            preferencesRepository.setLastOpenedSpeechId(speechId)
        }
    }

    /** Records the speech as last opened, then hands over to the caller's navigation. */
    fun openForPerformance(speechId: Long, onReady: () -> Unit) {
        // onReady runs only after the preference write finishes, so the next screen reads the
        // updated last-opened id.
        viewModelScope.launch {
            preferencesRepository.setLastOpenedSpeechId(speechId)
            onReady()
        }
    }

    fun createSpeechFromTemplate(template: SpeechTemplate, onCreated: (Long) -> Unit) {
        // Checks the current snapshot of uiState and returns silently without calling onCreated
        // when access is limited.
        if (!uiState.value.isFullAccess) return
        viewModelScope.launch {
            // Both timestamps are set to the current time so the new copy sorts as newest under
            // either date key.
            val newSpeech = template.defaultSpeech.copy(
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            // The id returned by the insert is the one saved as last opened and passed to
            // onCreated.
            val newId = repository.insertSpeech(newSpeech)
            preferencesRepository.setLastOpenedSpeechId(newId)
            onCreated(newId)
        }
    }

    fun createSpeechFromDraft(draft: SpeechEntity, onCreated: (Long) -> Unit) {
        if (!uiState.value.isFullAccess) return
        viewModelScope.launch {
            // The draft is inserted exactly as given, and its timestamps are not changed.
            val newId = repository.insertSpeech(draft)
            preferencesRepository.setLastOpenedSpeechId(newId)
            onCreated(newId)
        }
    }

    fun importDocument(context: android.content.Context, uri: android.net.Uri, onSuccess: (Long) -> Unit, onError: (String) -> Unit) {
        // With limited access, onError is called right away, before any coroutine starts, and
        // nothing is imported.
        if (!uiState.value.isFullAccess) {
            onError("Your 15-day free trial has ended. Your library is safely preserved. Upgrade to Pro to import and save new speeches.")
            return
        }
        viewModelScope.launch {
            // importFromUri returns a Result, and the inline onSuccess lets the suspending insert
            // and preference write run inside it; on failure, the error's localized message is
            // passed on, or a generic text if it has none.
            DocumentImporter.importFromUri(context, uri)
                .onSuccess { importedSpeech ->
                    val newId = repository.insertSpeech(importedSpeech)
                    preferencesRepository.setLastOpenedSpeechId(newId)
                    onSuccess(newId)
                }
                .onFailure { error ->
                    onError(error.localizedMessage ?: "Failed to import document")
                }
        }
    }
}
