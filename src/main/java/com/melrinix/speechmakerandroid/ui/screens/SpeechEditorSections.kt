package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.ui.components.CuePreset
import com.melrinix.speechmakerandroid.ui.components.StageCuePresets
import java.util.Locale
import kotlin.math.roundToInt

private val sectionModifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)

/** The five metadata fields; onChange receives the field's label and its new value. */
@Composable
fun SpeechMetadataSection(
    title: String,
    author: String,
    speaker: String,
    location: String,
    date: String,
    onChange: (field: String, value: String) -> Unit
) {
    Column(sectionModifier) {
        listOf("Title" to title, "Author" to author, "Speaker" to speaker, "Location" to location, "Date" to date)
            .forEach { (label, value) ->
                OutlinedTextField(
                    value = value,
                    onValueChange = { onChange(label, it) },
                    label = { Text(label) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
    }
}

@Composable
private fun MicButton(onMicrophoneClick: () -> Unit) {
    IconButton(onClick = onMicrophoneClick) { Icon(Icons.Default.Mic, contentDescription = "Dictate") }
}

@Composable
fun SpeechExpandedContentSection(
    expandingContent: String,
    onContentChange: (String) -> Unit,
    onMicrophoneClick: () -> Unit
) {
    OutlinedTextField(
        value = expandingContent,
        onValueChange = onContentChange,
        label = { Text("Speech Script") },
        trailingIcon = { MicButton(onMicrophoneClick) },
        minLines = 8,
        modifier = sectionModifier
    )
}

/** Stage cue buttons of the chosen preset; each inserts its cue as a bracketed tag. */
@Composable
fun StageCuesSection(onInsertCue: (String) -> Unit) {
    var preset by rememberSaveable { mutableStateOf(CuePreset.SPEECH) }
    Column(sectionModifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Stage Cues", style = MaterialTheme.typography.titleSmall)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CuePreset.entries.forEach { p ->
                FilterChip(selected = p == preset, onClick = { preset = p }, label = { Text(p.name) })
            }
        }
        StageCuePresets.getCuesForPreset(preset, "", "", "").forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                row.forEach { button ->
                    OutlinedButton(
                        onClick = { onInsertCue("[${button.cue}]") },
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(2.dp)
                    ) {
                        Text(button.label, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
fun SpeechStatisticsSection(
    wordsPerMinuteRate: Int,
    onWordsPerMinuteRateChange: (Int) -> Unit,
    wordCount: Int,
    duration: Int,
    readabilityLevel: String,
    readabilityScore: Double
) {
    Column(sectionModifier) {
        Text("Statistics", style = MaterialTheme.typography.titleSmall)
        Text("$wordCount words")
        Text("About $duration min at $wordsPerMinuteRate words per minute")
        Slider(
            value = wordsPerMinuteRate.toFloat(),
            onValueChange = { onWordsPerMinuteRateChange(it.roundToInt()) },
            valueRange = 80f..200f
        )
        Text("Grade Level: $readabilityLevel")
        Text(String.format(Locale.US, "Reading Ease: %.1f", readabilityScore))
    }
}

@Composable
fun SpeechHistoricalTipsSection(
    historicalContext: String,
    onContextChange: (String) -> Unit,
    onMicrophoneClick: () -> Unit
) {
    OutlinedTextField(
        value = historicalContext,
        onValueChange = onContextChange,
        label = { Text("Historical Context & Delivery Notes") },
        trailingIcon = { MicButton(onMicrophoneClick) },
        minLines = 3,
        modifier = sectionModifier
    )
}
