/*
 * Shows one word and how often it occurred as a small padded label in the theme's onErrorContainer
 * colour.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SpeechCritiqueWordChip(word: String, count: Int) {
    // For example, the word um with count 3 renders as "um" (3×).
    Text(
        "\"$word\" ($count×)",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onErrorContainer,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
