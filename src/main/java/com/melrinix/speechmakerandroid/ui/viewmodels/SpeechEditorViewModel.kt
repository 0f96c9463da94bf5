/*
 * Holds the editable state of one speech in a single StateFlow, loading it by id on creation and
 * treating id 0 or a missing row as a new speech. Each field handler rewrites its field and
 * recomputes hasUnsavedChanges by comparing every field with originalSpeech, the last loaded or
 * saved entity. Content edits also recompute word count, speaking time and readability, and the
 * helpers for stage cues and dictation go through the same content path. Saving is gated by a
 * full-access flag fed from preferences, writes an insert or update, and then makes the saved
 * entity the new baseline.
 */
package com.melrinix.speechmakerandroid.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import com.melrinix.speechmakerandroid.util.ReadabilityCalculator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * ViewModel for the Speech Editor screen.
 * Manages speech metadata and content.
 */
class SpeechEditorViewModel(
    private val speechId: Long,
    private val repository: SpeechRepository,
    private val preferencesRepository: UserPreferencesRepository? = null
) : ViewModel() {

    /**
     * A speechId of 0 marks a new speech from the start, so the flag is right even before init
     * finishes.
     */
    private val _uiState = MutableStateFlow(SpeechEditorUiState(speechId = speechId, isNew = speechId == 0L))
    val uiState: StateFlow<SpeechEditorUiState> = _uiState.asStateFlow()

    // Whether the user has full access
    private val _isFullAccess = MutableStateFlow(true)
    /**
     * Starts as true and stays true when no preferences repository is given, so saving is allowed
     * unless the repository emits false.
     */
    val isFullAccess: StateFlow<Boolean> = _isFullAccess.asStateFlow()

    init {
        // Check access status if preferencesRepository is provided
        viewModelScope.launch {
            // Runs in its own coroutine because collect suspends for as long as the scope lives
            // and would otherwise hold up the load below.
            preferencesRepository?.isFullAccessActive?.collect { active ->
                _isFullAccess.value = active
            }
        }

        if (speechId != 0L) {
            // Loading is asynchronous, so the UI sees the initial state until the repository
            // returns.
            loadSpeech()
        } else {
            _uiState.update { it.copy(isNew = true, isLoading = false) }
        }
    }

    private fun loadSpeech() {
        viewModelScope.launch {
            // A null result, meaning no row for this id, falls through to the run branch below.
            val speech = repository.getSpeech(speechId)
            speech?.let { s ->
                val score = ReadabilityCalculator.calculate(s.content)
                _uiState.update {
                    // Minutes come from the current rate and are rounded, with a floor of 1. For
                    // example, 390 words at 130 per minute gives 3.0, so 3. At a rate of 150, 20
                    // words gives 0.13, which rounds to 0 and is raised to 1.
                    it.copy(
                        speechId = s.id,
                        title = s.title,
                        author = s.author,
                        orator = s.orator,
                        location = s.location,
                        speechDate = s.speechDate,
                        content = s.content,
                        wordCount = score.wordCount,
                        estimatedMinutes = kotlin.math.max(1, (score.wordCount / it.wordsPerMinuteRate.toDouble()).roundToInt()),
                        readingLevelGrade = score.gradeLevel,
                        readingLevelBadge = score.gradeLabel,
                        readingEase = score.readingEase,
                        category = s.category,
                        isNew = false,
                        isLoading = false,
                        hasUnsavedChanges = false,
                        originalSpeech = s
                    )
                }
            } ?: run {
                // An id with no stored speech is edited as a new one, with no baseline to compare
                // against.
                _uiState.update { it.copy(isNew = true, isLoading = false) }
            }
        }
    }

    fun onCategoryChange(newCategory: String) {
        // update applies the lambda to the latest state, so hasChanges sees the other fields as
        // they are now, with only the new value swapped in. The other field handlers below follow
        // the same pattern.
        _uiState.update {
            it.copy(
                category = newCategory,
                hasUnsavedChanges = hasChanges(it.title, it.author, it.orator, it.location, it.speechDate, it.content, newCategory, it.originalSpeech)
            )
        }
    }

    fun onTitleChange(newTitle: String) {
        _uiState.update {
            it.copy(
                title = newTitle,
                hasUnsavedChanges = hasChanges(newTitle, it.author, it.orator, it.location, it.speechDate, it.content, it.category, it.originalSpeech)
            )
        }
    }

    fun onAuthorChange(newAuthor: String) {
        _uiState.update {
            it.copy(
                author = newAuthor,
                hasUnsavedChanges = hasChanges(it.title, newAuthor, it.orator, it.location, it.speechDate, it.content, it.category, it.originalSpeech)
            )
        }
    }

    fun onOratorChange(newOrator: String) {
        _uiState.update {
            it.copy(
                orator = newOrator,
                hasUnsavedChanges = hasChanges(it.title, it.author, newOrator, it.location, it.speechDate, it.content, it.category, it.originalSpeech)
            )
        }
    }

    fun onLocationChange(newLocation: String) {
        _uiState.update {
            it.copy(
                location = newLocation,
                hasUnsavedChanges = hasChanges(it.title, it.author, it.orator, newLocation, it.speechDate, it.content, it.category, it.originalSpeech)
            )
        }
    }

    fun onSpeechDateChange(newDate: String) {
        _uiState.update {
            it.copy(
                speechDate = newDate,
                hasUnsavedChanges = hasChanges(it.title, it.author, it.orator, it.location, newDate, it.content, it.category, it.originalSpeech)
            )
        }
    }

    fun onContentChange(newContent: String) {
        // The score is computed once, outside the update lambda, so it is not recomputed if update
        // reruns the lambda.
        val score = ReadabilityCalculator.calculate(newContent)
        _uiState.update {
            it.copy(
                content = newContent,
                wordCount = score.wordCount,
                estimatedMinutes = kotlin.math.max(1, (score.wordCount / it.wordsPerMinuteRate.toDouble()).roundToInt()),
                readingLevelGrade = score.gradeLevel,
                readingLevelBadge = score.gradeLabel,
                readingEase = score.readingEase,
                hasUnsavedChanges = hasChanges(it.title, it.author, it.orator, it.location, it.speechDate, newContent, it.category, it.originalSpeech)
            )
        }
    }

    /**
     * Appends a stage cue (e.g. [PAUSE]) on a new line at the end of the content.
     */
    fun insertStageCue(cue: String) {
        val currentContent = _uiState.value.content
        // Adds a newline only when the text does not already end a line. "Intro" with "[PAUSE]"
        // becomes "Intro\n[PAUSE]", while empty content becomes just "[PAUSE]".
        val newContent = if (currentContent.endsWith("\n") || currentContent.isEmpty()) {
            currentContent + cue
        } else {
            "$currentContent\n$cue"
        }
        // Going through onContentChange keeps the statistics and the unsaved flag in step with the
        // new text.
        onContentChange(newContent)
    }

    /**
     * Appends dictated text to the end of the current content.
     */
    fun appendContent(dictatedText: String) {
        val currentContent = _uiState.value.content
        // Content that holds only whitespace is replaced rather than kept. Otherwise a single
        // space separates the parts, so "hello" and "world" become "hello world".
        val newContent = if (currentContent.isBlank()) {
            dictatedText
        } else if (currentContent.endsWith(" ") || currentContent.endsWith("\n")) {
            "$currentContent$dictatedText"
        } else {
            "$currentContent $dictatedText"
        }
        onContentChange(newContent)
    }

    /** Routes a metadata field, named by its label in SpeechMetadataSection, to its handler. */
    fun updateMetadata(field: String, value: String) = when (field) {
        "Title" -> onTitleChange(value)
        "Author" -> onAuthorChange(value)
        "Speaker" -> onOratorChange(value)
        "Location" -> onLocationChange(value)
        else -> onSpeechDateChange(value)
    }

    fun updateWordsPerMinuteRate(rate: Int) {
        // Only the estimate is recomputed, from the stored word count. For example, 300 words at a
        // rate of 150 gives 2 minutes.
        _uiState.update { it.copy(wordsPerMinuteRate = rate, estimatedMinutes = kotlin.math.max(1, (it.wordCount / rate.toDouble()).roundToInt())) }
    }

    // Like the speaking rate, the context note has no column and lives only in the editor state.
    fun updateHistoricalContext(context: String) {
        // Does not change hasUnsavedChanges, since this note is not part of the comparison.
        _uiState.update { it.copy(historicalContext = context) }
    }

    /**
     * Save the speech to the database.
     * Calls onSuccess with the saved id, or onBlocked if the user lacks full access.
     */
    fun saveSpeech(onSuccess: (Long) -> Unit, onBlocked: (() -> Unit)? = null) {
        // Block saving without full access
        if (!_isFullAccess.value) {
            // Returns before any coroutine starts, so onSuccess is not called and nothing is
            // written.
            onBlocked?.invoke()
            return
        }
        viewModelScope.launch {
            // The state is read once here, so edits made after this point are not part of this
            // save.
            val state = _uiState.value

            // For existing speeches, preserve all original values
            val original = state.originalSpeech ?: SpeechEntity(
                title = state.title,
                content = state.content
            )

            // copy keeps the original id and any columns not set here. A blank title is saved as
            // "Untitled Speech" and a blank category as "Speeches".
            val speech = original.copy(
                title = state.title.ifBlank { "Untitled Speech" },
                author = state.author,
                orator = state.orator,
                location = state.location,
                speechDate = state.speechDate,
                content = state.content,
                category = state.category.ifBlank { "Speeches" },
                updatedAt = System.currentTimeMillis()
            )

            // insertSpeech supplies the new row id. For an update the existing id is reused.
            val idToNavigate = if (state.isNew || speech.id == 0L) {
                repository.insertSpeech(speech)
            } else {
                repository.updateSpeech(speech)
                speech.id
            }

            // Save as last opened speech
            preferencesRepository?.setLastOpenedSpeechId(idToNavigate)

            // The saved entity, with its assigned id, becomes the new baseline, so later edits are
            // compared against what was just written and a later save updates that row.
            _uiState.update {
                it.copy(
                    speechId = idToNavigate,
                    isNew = false,
                    hasUnsavedChanges = false,
                    originalSpeech = speech.copy(id = idToNavigate)
                )
            }
            // Called only after the baseline has been replaced, so the callback sees
            // hasUnsavedChanges as false.
            onSuccess(idToNavigate)
        }
    }

    private fun computeWordCount(text: String): Int {
        return text.split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .size
    }

    private fun hasChanges(
        title: String,
        author: String,
        orator: String,
        location: String,
        date: String,
        content: String,
        category: String,
        original: SpeechEntity?
    ): Boolean {
        // With no baseline, only a non-blank title or non-blank content counts as a change. Typing
        // only an author, for example, leaves the flag false.
        if (original == null) return title.isNotBlank() || content.isNotBlank()
        // Checks each field for plain equality, so changing a field back to its saved value clears
        // the flag again.
        return title != original.title ||
               author != original.author ||
               orator != original.orator ||
               location != original.location ||
               date != original.speechDate ||
               content != original.content ||
               category != original.category
    }
}
