/*
 * Builds the entries of a voice-picker dropdown: a "Default" entry that reports an empty name,
 * then one entry per available voice that reports that voice's name. Each click passes the choice
 * to the caller's callback and then closes the menu by writing false into the shared expanded
 * state. The selected name decides which entry shows a check mark.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.melrinix.speechmakerandroid.audio.TtsVoiceItem

@Composable
internal fun ColumnScope.VoiceDropdownMenuContent(
    onSelectVoice: (String) -> Unit,
    availableVoices: List<TtsVoiceItem>,
    voiceDropdownExpanded: MutableState<Boolean>,
    selectedVoiceName: String,
) {
    // Choosing Default sends an empty string, the same value that makes its check mark appear.
    DropdownMenuItem(
        text = { Text("Default") },
        onClick = {
            onSelectVoice("")
            voiceDropdownExpanded.value = false
        },
        trailingIcon = {
            defaultVoiceTrailing(selectedVoiceName)
        },
    )
    // Entries follow list order, and matching is by name only, so voices sharing a name would all
    // show a check.
    availableVoices.forEach { v ->
        DropdownMenuItem(
            text = { voiceItemLabel(v) },
            onClick = {
                onSelectVoice(v.name)
                voiceDropdownExpanded.value = false
            },
            trailingIcon = { voiceItemTrailing(selectedVoiceName, v) },
        )
    }
}

// Default is checked while no voice is chosen.
@Composable
private fun defaultVoiceTrailing(selectedVoiceName: String) {
    if (selectedVoiceName.isEmpty()) Icon(Icons.Default.Check, contentDescription = null)
}

@Composable
private fun voiceItemLabel(v: TtsVoiceItem) = Text("${v.name} (${v.language})")

@Composable
private fun voiceItemTrailing(selectedVoiceName: String, v: TtsVoiceItem) {
    if (v.name == selectedVoiceName) Icon(Icons.Default.Check, contentDescription = null)
}
