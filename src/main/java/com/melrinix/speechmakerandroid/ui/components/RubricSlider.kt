/*
 * Draws a labelled slider for one score, with the rounded value out of 5 shown beside the label.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlin.math.roundToInt

/**
 * One rubric score from 1 to 5 in whole steps, as the host's review form scores it.
 */
@Composable
fun RubricSlider(label: String, value: Float, onValueChange: (Float) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            // roundToInt rounds a half upward, so 2.5 shows as 3. Once the slider snaps to its
            // stops, the value is already whole.
            Text("${value.roundToInt()}/5", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
        // steps = 3 adds three stops between the ends, giving 1, 2, 3, 4 and 5. The caller holds
        // value and must store what onValueChange passes, or the thumb stays put.
        Slider(value = value, onValueChange = onValueChange, valueRange = 1f..5f, steps = 3)
    }
}
