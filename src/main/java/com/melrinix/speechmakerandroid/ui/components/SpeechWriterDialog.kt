/*
 * Runs a two-stage dialog, with one nullable draft state deciding the stage. While draft is null,
 * the body shows the form and the buttons are Generate draft and Cancel. Once a draft exists, the
 * body shows its title and content and the buttons become Use this draft and Back. The form fields
 * live in their own remembered state, so clearing the draft brings back the earlier inputs.
 * Generating calls SpeechDraftGenerator.generateSpeech directly in the click handler, with
 * parameters read from the current fields.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.generator.SpeechDraftGenerator
import com.melrinix.speechmakerandroid.generator.SpeechGeneratorParams
import com.melrinix.speechmakerandroid.generator.SpeechOccasion
import com.melrinix.speechmakerandroid.generator.SpeechTone
import kotlin.math.roundToInt

/**
 * The Speech Assistant: a form for SpeechGeneratorParams, then the generated draft to review.
 * Choosing the draft hands it to onDraftSelected and closes the dialog; Back returns to the form.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SpeechWriterDialog(onDismiss: () -> Unit, onDraftSelected: (SpeechEntity) -> Unit) {
    // remember keeps the form across recompositions but not after the dialog leaves composition,
    // so reopening it starts again from these defaults.
    var occasion by remember { mutableStateOf(SpeechOccasion.SCHOOL_REPORT) }
    var tone by remember { mutableStateOf(SpeechTone.HEARTFELT) }
    var speakerName by remember { mutableStateOf("") }
    var honoreeOrSubject by remember { mutableStateOf("") }
    var mainPoints by remember { mutableStateOf("") }
    // The target is stored as the slider's raw float. It is rounded only where it is shown and
    // where it is sent to the generator.
    var targetMinutes by remember { mutableFloatStateOf(3f) }
    // Null selects the form stage. A non-null draft switches the body and both buttons to the
    // review stage.
    var draft by remember { mutableStateOf<SpeechEntity?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Speech Assistant") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The value is copied to a local val because a property delegated with by can't be
                // smart-cast. The null check then makes shown non-null inside the branch.
                val shown = draft
                if (shown != null) {
                    Text(shown.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(shown.content, style = MaterialTheme.typography.bodySmall)
                } else {
                    Text("Occasion", style = MaterialTheme.typography.labelMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // entries lists every constant in declaration order. Tapping a chip
                        // replaces the single selection, so exactly one occasion is always
                        // selected, and the tone chips below work the same way.
                        SpeechOccasion.entries.forEach {
                            FilterChip(selected = occasion == it, onClick = { occasion = it }, label = { Text(it.label) })
                        }
                    }
                    Text("Tone", style = MaterialTheme.typography.labelMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        SpeechTone.entries.forEach {
                            FilterChip(selected = tone == it, onClick = { tone = it }, label = { Text(it.label) })
                        }
                    }
                    OutlinedTextField(
                        value = speakerName, onValueChange = { speakerName = it },
                        label = { Text("Your name") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = honoreeOrSubject, onValueChange = { honoreeOrSubject = it },
                        label = { Text("Honoree or subject") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                    // This field is not single-line, because the points are split on line breaks
                    // when the draft is generated.
                    OutlinedTextField(
                        value = mainPoints, onValueChange = { mainPoints = it },
                        label = { Text("Main points, one per line") }, modifier = Modifier.fillMaxWidth()
                    )
                    Text("Target length: ${targetMinutes.roundToInt()} min", style = MaterialTheme.typography.labelMedium)
                    // steps = 8 gives ten stops, one per whole minute from 1 to 10. The label
                    // shows the rounded value, so 3.4 reads as 3 min.
                    Slider(value = targetMinutes, onValueChange = { targetMinutes = it }, valueRange = 1f..10f, steps = 8)
                }
            }
        },
        confirmButton = {
            val shown = draft
            if (shown == null) {
                // Blank lines are dropped but the other lines are not trimmed. For example,
                // "Intro", an empty line, a line of spaces and "  Thanks" become ["Intro", "
                // Thanks"].
                TextButton(onClick = {
                    draft = SpeechDraftGenerator.generateSpeech(
                        SpeechGeneratorParams(
                            occasion = occasion,
                            tone = tone,
                            speakerName = speakerName,
                            honoreeOrSubject = honoreeOrSubject,
                            mainPoints = mainPoints.lines().filter { it.isNotBlank() },
                            targetMinutes = targetMinutes.roundToInt()
                        )
                    )
                }) { Text("Generate draft") }
            } else {
                // The draft is handed to the caller before onDismiss, so it is delivered even if
                // dismissing removes this dialog at once.
                TextButton(onClick = { onDraftSelected(shown); onDismiss() }) { Text("Use this draft") }
            }
        },
        dismissButton = {
            if (draft == null) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
            } else {
                // Back clears only the draft. The form keeps its values, so the user can change
                // one field and generate again.
                TextButton(onClick = { draft = null }) { Text("Back") }
            }
        }
    )
}
