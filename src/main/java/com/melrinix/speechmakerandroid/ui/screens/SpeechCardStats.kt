/*
 * Shows a speech's word count and estimated minutes as one bold, small label. For example, 350 and
 * 3 render as "350 words (~3 min)".
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both numbers come from the caller and are printed unchanged. The onPrimaryContainer color
 * assumes the label sits on a primary-container surface.
 */
internal class SpeechCardStats(
    private val wordCount: Int,
    private val estimatedMinutes: Int
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "$wordCount words (~$estimatedMinutes min)",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
