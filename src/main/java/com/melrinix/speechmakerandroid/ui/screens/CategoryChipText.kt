/*
 * Renders a category label as text, bold when selected and medium weight otherwise, with small
 * padding around it.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun CategoryChipText(isSelected: Boolean, cat: String) {
    // Only the weight changes with selection; the size and style come from labelMedium in both
    // cases.
    val weight = if (isSelected) FontWeight.Bold else FontWeight.Medium
    Text(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        text = cat,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = weight
    )
}
