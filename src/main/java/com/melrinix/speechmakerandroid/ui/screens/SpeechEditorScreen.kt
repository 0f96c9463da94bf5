package com.melrinix.speechmakerandroid.ui.screens

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.ui.components.PageHelpDialog
import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechEditorViewModel

/**
 * The screen where the user actually writes the content of their speech.
 * It handles:
 * 1. Speech Recognition (Voice to Text).
 * 2. Cue Insertion (adding stage directions like [pause]).
 * 3. Live Statistics (Readability, Duration).
 * 4. Teleprompter actions.
 *
 * @param viewModel The ViewModel that manages the state of this specific speech.
 * @param onBack Callback to leave the screen.
 * @param onLaunchPrompter Function to start the Teleprompter mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpeechEditorScreen(
    viewModel: SpeechEditorViewModel,
    onBack: () -> Unit,
    onLaunchPrompter: (Long) -> Unit
) {
    // Collect the current state (title, content, etc.) from the ViewModel.
    val uiState by viewModel.uiState.collectAsState()
    // Held for the Toast shown when speech recognition cannot be launched.
    val context = LocalContext.current
    
    // State for showing the warning when the user tries to leave without saving.
    var showDiscardDialog by remember { mutableStateOf(false) }

    // State for showing the help dialog.
    var showHelpDialog by remember { mutableStateOf(false) }

    // --- Speech Recognition Logic ---
    // Whether the running dictation fills the historical context note rather than the script.
    var dictateIntoContext by remember { mutableStateOf(false) }

    /**
     * This launcher opens the Android system's built-in Voice Recognition dialog.
     * When the user finishes speaking, the text is sent back here.
     */
    val speechRecognizerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Extract the transcribed text from the result.
            val text = result.data?.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
            // Blank or missing results are dropped, so a cancelled or silent dictation never
            // appends anything. Only the first result is used, which is the recognizer's top
            // match.
            if (!text.isNullOrBlank()) {
                // Add the dictated text to the field whose microphone was tapped.
                if (dictateIntoContext) {
                    viewModel.updateHistoricalContext("${uiState.historicalContext} $text".trim())
                } else {
                    viewModel.appendContent(text)
                }
            }
        }
    }

    /**
     * Function to trigger the microphone.
     * It creates a special 'Intent' (message) asking for the system voice recognizer.
     */
    fun onMicrophoneClick(intoContext: Boolean = false) {
        dictateIntoContext = intoContext
        // The free-form model suits continuous prose rather than short commands. The prompt text
        // appears in the system's listening dialog.
        val intent = Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            // Use a 'Free Form' model so the user can speak naturally (like a speech).
            putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // Show the system speech bubble prompt.
            putExtra(android.speech.RecognizerIntent.EXTRA_PROMPT, "Speak your speech content...")
        }
        // launch throws when no installed activity handles ACTION_RECOGNIZE_SPEECH. Catching it
        // here turns that case into a Toast instead of a crash.
        try {
            speechRecognizerLauncher.launch(intent)
        } catch (e: Exception) {
            // If the device doesn't have a speech recognizer, show a friendly error.
            android.widget.Toast.makeText(
                context,
                "Speech recognition is not available on this device.",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Logic for the BACK button (hardware or top-bar).
     * If the user has made changes but hasn't saved yet, we show a "Discard Changes?" dialog.
     * Otherwise, we just navigate back.
     */
    fun handleBack() {
        // Reads uiState at the moment back is pressed, because this function is redefined on every
        // recomposition with the latest state.
        if (uiState.hasUnsavedChanges) {
            showDiscardDialog = true
        } else {
            onBack()
        }
    }

    // Intercept the system's 'Back' gesture to use our custom handleBack logic.
    BackHandler {
        // The handler is always enabled, so the system back gesture always goes through the
        // unsaved-changes check rather than popping the screen directly.
        handleBack()
    }

    // paddingValues is applied to the content box so the top bar never covers the first fields.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    // Dynamic title that shows either the speech name or the length of the text.
                    val displayTitle = if (uiState.title.isNotEmpty()) {
                        uiState.title
                    } else if (uiState.content.isNotEmpty()) {
                        // Splits on runs of whitespace, so "Four score  and seven" counts as 4
                        // words even with the double space. This count is local to the title and
                        // separate from uiState.wordCount.
                        val wordCount = uiState.content.split("\\s+".toRegex()).size
                        "Description ($wordCount words)"
                    } else {
                        // This branch is reached only when the title is empty, so it always shows
                        // "New Speech".
                        uiState.title.ifEmpty { "New Speech" }
                    }
                    Text(
                        text = displayTitle, 
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { handleBack() }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack, 
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                },
                actions = {
                    // 1. Save Button
                    IconButton(
                        onClick = {
                            viewModel.saveSpeech(onSuccess = { onBack() }, onBlocked = {
                                android.widget.Toast.makeText(context, "Saving needs Pro or an active trial.", android.widget.Toast.LENGTH_LONG).show()
                            })
                        },
                        enabled = uiState.canSave && !uiState.isLoading
                    ) {
                        // The tint follows canSave alone, while the button is also disabled during
                        // loading. So it can look active while it cannot be pressed.
                        Icon(
                            Icons.Default.Check,
                            contentDescription = "Save Speech",
                            tint = if (uiState.canSave) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                    }

                    // 2. Teleprompter Button - only enabled when the speech can be saved and has an id.
                    IconButton(
                        onClick = { onLaunchPrompter(uiState.speechId) },
                        enabled = uiState.canSave && uiState.speechId != 0L
                    ) {
                        // The tint follows canSave only, but the button also needs a saved
                        // speechId (not 0) to be enabled.
                        Icon(
                            Icons.Default.Subtitles,
                            contentDescription = "Start Prompter",
                            tint = if (uiState.canSave) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                    }
                    IconButton(onClick = { showHelpDialog = true }) {
                        Icon(Icons.AutoMirrored.Filled.Help, contentDescription = "Help")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Determine if we are on a Tablet (wide) or Phone (narrow).
            val isTablet = maxWidth >= 720.dp

            // The whole editor scrolls as one column, so children get unbounded height. A child
            // that also scrolls vertically on its own cannot be measured here.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(androidx.compose.foundation.rememberScrollState())
            ) {
                // Widths of 720dp and up get three side-by-side columns; anything narrower, such
                // as a 411dp phone, gets a single stacked column.
                if (isTablet) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The weights 0.4, 0.3 and 0.3 sum to 1. At 800dp, removing 24dp of
                        // padding and two 12dp gaps leaves 752dp, split as 300.8, 225.6 and
                        // 225.6dp.
                        Column(modifier = Modifier.weight(0.4f)) {
                            SpeechMetadataSection(
                                uiState.title,
                                uiState.author,
                                uiState.orator,
                                uiState.location,
                                uiState.speechDate
                            ) { field, value ->
                                viewModel.updateMetadata(field, value)
                            }
                        }
                        Column(modifier = Modifier.weight(0.3f)) {
                            SpeechExpandedContentSection(
                                expandingContent = uiState.content,
                                onContentChange = { viewModel.onContentChange(it) },
                                onMicrophoneClick = { onMicrophoneClick() }
                            )
                            StageCuesSection { viewModel.insertStageCue(it) }
                            Spacer(modifier = Modifier.height(12.dp))
                            // On wide screens the statistics sit under the script in the middle
                            // column. On narrow screens they come last, after the tips.
                            SpeechStatisticsSection(
                                wordsPerMinuteRate = uiState.wordsPerMinuteRate,
                                onWordsPerMinuteRateChange = { viewModel.updateWordsPerMinuteRate(it) },
                                wordCount = uiState.wordCount,
                                duration = uiState.estimatedMinutes,
                                readabilityLevel = uiState.readingLevelBadge,
                                readabilityScore = uiState.readingEase
                            )
                        }
                        Column(modifier = Modifier.weight(0.3f)) {
                            SpeechHistoricalTipsSection(
                                historicalContext = uiState.historicalContext,
                                onContextChange = { viewModel.updateHistoricalContext(it) },
                                onMicrophoneClick = { onMicrophoneClick(intoContext = true) }
                            )
                        }
                    }
                } else {
                    // The narrow layout order is metadata, script, tips, then statistics. Both
                    // layouts call the same ViewModel updaters, so switching width keeps the
                    // edits.
                    SpeechMetadataSection(
                        uiState.title,
                        uiState.author,
                        uiState.orator,
                        uiState.location,
                        uiState.speechDate
                    ) { field, value ->
                        viewModel.updateMetadata(field, value)
                    }
                    
                    SpeechExpandedContentSection(
                        expandingContent = uiState.content,
                        onContentChange = { viewModel.onContentChange(it) },
                        onMicrophoneClick = { onMicrophoneClick() }
                    )
                    StageCuesSection { viewModel.insertStageCue(it) }
                    
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    SpeechHistoricalTipsSection(
                        historicalContext = uiState.historicalContext,
                        onContextChange = { viewModel.updateHistoricalContext(it) },
                        onMicrophoneClick = { onMicrophoneClick(intoContext = true) }
                    )
                    
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    SpeechStatisticsSection(
                        wordsPerMinuteRate = uiState.wordsPerMinuteRate,
                        onWordsPerMinuteRateChange = { viewModel.updateWordsPerMinuteRate(it) },
                        wordCount = uiState.wordCount,
                        duration = uiState.estimatedMinutes,
                        readabilityLevel = uiState.readingLevelBadge,
                        readabilityScore = uiState.readingEase
                    )
                }
            }
        }
    }

    // --- Alert Dialogs ---

    if (showDiscardDialog) {
        // Dismissing by tapping outside keeps editing, the same as "Keep Editing". Only "Discard"
        // leaves, and it calls onBack without saving.
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDiscardDialog = false
                    onBack()
                }) {
                    Text("Discard", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardDialog = false }) {
                    Text("Keep Editing")
                }
            },
            title = { Text("Discard Changes?") },
            text = { Text("You have unsaved changes. Are you sure you want to leave without saving?") }
        )
    }

    // The guide is only shown here; closing it just clears the flag and leaves the speech state
    // untouched.
    if (showHelpDialog) {
        PageHelpDialog(
            title = "Speech Editor Guide",
            overview = "Create and refine your speech script, author notes, and delivery settings. SpeechMaker automatically computes real-time statistics including word count, estimated speaking duration, and Flesch-Kincaid grade level as you type.",
            instructions = listOf(
                "Enter Title, Author, Speaker, Location, and Date for proper historical and archival records.",
                "Tap the Microphone icon in the script field to dictate your speech hands-free via voice recognition.",
                "Tap Stage Cues below the script to insert delivery cues like [Smile], [Pause], [Nod], or custom stage directions.",
                "Review the Grade Level badge to balance speech readability for your target audience.",
                "Tap Prompter in the top bar to immediately rehearse with teleprompter auto-scroll."
            ),
            manualUrl = "https://manual.example/speechmaker-android#4-speech-editor-and-composition",
            onDismiss = { showHelpDialog = false }
        )
    }
}
