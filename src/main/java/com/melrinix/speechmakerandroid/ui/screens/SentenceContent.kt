/*
 * Renders one prompter sentence as a full-width column: the supplied display text comes first,
 * then a row of cue badges taken from the sentence's segments. The text's color, size, font family
 * and weight come from the current prompter UI state and the highlight flag, and every chosen
 * color is faded by the item alpha.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrinix.speechmakerandroid.ui.prompter.CueBadge
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.util.PrompterSegment

@Composable
internal fun SentenceContent(
    sentence: PrompterSentence,
    isHighlighted: Boolean,
    textColor: Color,
    itemAlpha: Float,
    activeFontFamily: SystemFontFamily,
    displayText: AnnotatedString,
    letterSpacing: TextUnit,
    lineHeight: TextUnit,
    uiState: State<PrompterUiState>
) {
    // Reading the state value here means this composable recomposes whenever the prompter UI state
    // changes.
    val ui = uiState.value
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = displayText,
            color = (if (isHighlighted) {
                // The highlight color has one fixed value for dark theme or camera mode and
                // another for all other cases.
                if (ui.isDarkTheme || ui.isCameraMode) Color(0xFFFFE082) else Color(0xFF6D4C00)
            } else {
                // The alpha is applied after the color is chosen, so highlighted and plain text
                // both fade with itemAlpha.
                textColor
            }).copy(alpha = itemAlpha),
            fontSize = ui.fontSizeSp.sp,
            // Dyslexic mode falls back to the system sans-serif family
            fontFamily = if (ui.isDyslexicFont || ui.fontFamily == "dyslexic") FontFamily.SansSerif else activeFontFamily,
            fontWeight = if (isHighlighted) FontWeight.Bold else FontWeight.Medium,
            letterSpacing = letterSpacing,
            lineHeight = lineHeight
        )
        // Cues keep their segment order, and every non-cue segment is dropped.
        val cues = sentence.segments
            .filterIsInstance<PrompterSegment.Cue>()
            .map { it.cue }
        // With no cues, neither the spacer nor the row is emitted, so the sentence adds no extra
        // height.
        if (cues.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                cues.forEach { CueBadge(it) }
            }
        }
    }
}
