package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/** "1 speech" or "N speeches", for the count above the list. */
fun speechListCountLabel(count: Int): String = if (count == 1) "1 speech" else "$count speeches"

/** One speech in the side rail's compact list: its title opens it, the icon its recordings. */
@Composable
fun CompactSpeechRow(
    speech: SpeechEntity,
    onClick: () -> Unit,
    onViewRecordings: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
    ) {
        Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = speech.title,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onViewRecordings) {
                Icon(Icons.Outlined.GraphicEq, contentDescription = "View practice recordings")
            }
        }
    }
}

/** The panel an empty library shows: write a speech, start from a template, or use the assistant. */
@Composable
fun WelcomeEmptyState(
    onCreateSpeech: () -> Unit,
    onUseTemplate: () -> Unit,
    onWriteSpeech: () -> Unit
) {
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Welcome to SpeechMaker", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(
            "Your library is empty. Write your first speech, start from a template, or let the Speech Assistant draft one.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Button(onClick = onCreateSpeech) { Text("Write a speech") }
        OutlinedButton(onClick = onUseTemplate) { Text("Create from template") }
        OutlinedButton(onClick = onWriteSpeech) { Text("Speech Assistant") }
    }
}
