/*
 * Renders the body of the text-to-speech settings card: rate and pitch sliders, a switch for
 * applying voice settings globally, an optional default-voice dropdown and a test button. Slider
 * drags write only to the caller-owned local float states, and the view model receives the value
 * once, when the gesture ends. The voice list, the dropdown flag and the engine are caller-owned
 * states read on each recomposition, and this section itself writes only the dropdown flag. The
 * voice card label and the menu check mark both follow uiState's defaultTtsVoice.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel
import java.util.Locale

// Content of the text-to-speech settings card
@Composable
internal fun ColumnScope.TextToSpeechSection(
    localTtsSpeed: MutableFloatState,
    viewModel: SettingsViewModel,
    localTtsPitch: MutableFloatState,
    uiState: State<SettingsUiState>,
    availableVoices: MutableState<List<Pair<String, String>>>,
    voiceDropdownExpanded: MutableState<Boolean>,
    context: Context,
    ttsEngine: MutableState<TextToSpeech?>
) {
    // The 16dp spacedBy gap is applied between every child, dividers included, so each divider
    // sits centered between two settings.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Voice Speaking Rate
        Column {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Voice Speaking Rate")
                // Locale.US keeps a dot as the decimal separator on every device locale, so a rate
                // of 1.25 shows as "1.25x" rather than "1,25x".
                Text(String.format(Locale.US, "%.2fx", localTtsSpeed.floatValue), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
            // steps = 0 makes the slider continuous. onValueChange only updates local state during
            // the drag, and onValueChangeFinished saves to the view model once, so a full drag
            // causes one save rather than one per frame.
            Slider(
                value = localTtsSpeed.floatValue,
                onValueChange = remember(localTtsSpeed) { { v: Float -> localTtsSpeed.floatValue = v } },
                valueRange = 0.5f..2.0f,
                steps = 0,
                onValueChangeFinished = {
                    viewModel.setGlobalTtsSpeed(localTtsSpeed.floatValue)
                }
            )
        }

        HorizontalDivider()

        // Voice Pitch
        Column {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Voice Pitch")
                Text(String.format(Locale.US, "%.2fx", localTtsPitch.floatValue), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
            // Same local-then-save pattern as the rate slider, but pitch is limited to 0.5 to 1.5
            // instead of 0.5 to 2.0.
            Slider(
                value = localTtsPitch.floatValue,
                onValueChange = remember(localTtsPitch) { { v: Float -> localTtsPitch.floatValue = v } },
                valueRange = 0.5f..1.5f,
                steps = 0,
                onValueChangeFinished = {
                    viewModel.setGlobalTtsPitch(localTtsPitch.floatValue)
                }
            )
        }

        HorizontalDivider()

        // Apply to All
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Apply Voice Settings Globally", fontWeight = FontWeight.Medium)
                Text("Override speech-specific TTS preferences", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The switch reads applyTtsAll from uiState, so it only flips once the view model
            // updates that state.
            Switch(
                checked = uiState.value.applyTtsAll,
                onCheckedChange = { viewModel.setApplyTtsAll(it) }
            )
        }

        // System voice selector
        if (availableVoices.value.isNotEmpty()) {
            // The divider sits inside the check, so an empty voice list leaves no stray separator
            // above the test button.
            HorizontalDivider()
            Column {
                Text("Default Voice", style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Box(contentAlignment = Alignment.TopStart) {
                    // The label comes from the first pair whose name matches the stored voice. A
                    // stored name missing from the list, or no stored name, falls back to "System
                    // Default".
                    val currentVoiceLabel = availableVoices.value.firstOrNull { it.first == uiState.value.defaultTtsVoice }?.second ?: "System Default"
                    OutlinedCard(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = remember { { voiceDropdownExpanded.value = true } }),
                        content = voiceCardContent(currentVoiceLabel)
                    )
                    // Capping the height at 280dp makes long voice lists scroll inside the menu
                    // instead of covering the screen.
                    DropdownMenu(
                        expanded = voiceDropdownExpanded.value,
                        onDismissRequest = remember { { voiceDropdownExpanded.value = false } },
                        modifier = Modifier.heightIn(max = 280.dp),
                        content = voiceMenuContent(viewModel, voiceDropdownExpanded, uiState, availableVoices)
                    )
                }
            }
        }

        // Test button
        OutlinedButton(
            onClick = {
                val tts = ttsEngine.value
                if (tts != null) {
                    // The engine and voice are read at click time, so the test uses whatever voice
                    // is stored at that moment.
                    val voiceName = uiState.value.defaultTtsVoice
                    // If voices is null or no voice matches the stored name, the engine keeps its
                    // current voice. Only the voice is set here, not the rate or pitch.
                    tts.voices?.firstOrNull { it.name == voiceName }?.let { tts.voice = it }
                    // QUEUE_FLUSH stops any speech already playing or queued, so repeated taps
                    // restart the sample rather than stacking up.
                    tts.speak("This is a test of the text to speech settings.", TextToSpeech.QUEUE_FLUSH, null, "settings_tts_test")
                } else {
                    // Reached while ttsEngine is still null, so nothing is spoken.
                    Toast.makeText(context, "TTS engine is not initialized.", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            content = testTtsButtonContent
        )
    }
}

/**
 * Button content is kept in a top-level value, so the same lambda instance is passed on every
 * recomposition.
 */
private val testTtsButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.size(8.dp))
    Text("Test TTS with Current Speech Settings")
}

/**
 * Builds the card body for a given label: the current voice name on the left and an expand arrow
 * on the right.
 */
private fun voiceCardContent(currentVoiceLabel: String): @Composable (ColumnScope.() -> Unit) = {
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(currentVoiceLabel)
        Icon(Icons.Filled.ExpandMore, contentDescription = "Select voice")
    }
}

/**
 * Adds one item per voice pair in list order. Clicking an item saves the voice name and closes the
 * menu. The check icon marks each item whose name equals the stored default, so two pairs with the
 * same name would both be checked.
 */
private fun voiceMenuContent(viewModel: SettingsViewModel, voiceDropdownExpanded: MutableState<Boolean>, uiState: State<SettingsUiState>, availableVoices: MutableState<List<Pair<String, String>>>): @Composable (ColumnScope.() -> Unit) = {
    availableVoices.value.forEach { (voiceName, label) ->
        DropdownMenuItem(
            text = { Text(label) },
            onClick = {
                viewModel.setDefaultTtsVoice(voiceName)
                voiceDropdownExpanded.value = false
            },
            leadingIcon = if (uiState.value.defaultTtsVoice == voiceName) {
                { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
            } else null
        )
    }
}
