/*
 * Shows a speech cue as a small rounded badge that carries the cue's label. The badge colors are
 * picked by the cue's type: a translucent background is paired with an opaque text color. The text
 * is drawn bold in the theme's smallest label style.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrinix.speechmakerandroid.util.CueType
import com.melrinix.speechmakerandroid.util.SpeechCue

@Composable
fun CueBadge(cue: SpeechCue) {
    // Each background is its base color copied at 0.25 alpha, so the surface behind the badge
    // shows through. The text color stays fully opaque so the label reads clearly.
    val (bgColor, textColor) = when (cue.type) {
        CueType.PAUSE     -> Color(0xFFFF9800).copy(alpha = 0.25f) to Color(0xFFFFB74D)
        CueType.LOOK_UP   -> Color(0xFF00BCD4).copy(alpha = 0.25f) to Color(0xFF4DD0E1)
        CueType.SMILE     -> Color(0xFF4CAF50).copy(alpha = 0.25f) to Color(0xFF81C784)
        CueType.SLOW_DOWN -> Color(0xFF9C27B0).copy(alpha = 0.25f) to Color(0xFFBA68C8)
        CueType.EMPHASIZE -> Color(0xFFF44336).copy(alpha = 0.25f) to Color(0xFFE57373)
        CueType.NOTE      -> Color(0xFF607D8B).copy(alpha = 0.25f) to Color(0xFF90A4AE)
    }
    // The 6 dp corner radius and 8 by 3 dp padding keep the badge compact enough to sit inline.
    Surface(shape = RoundedCornerShape(6.dp), color = bgColor) {
        Text(
            text = cue.label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = textColor,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
    }
}
