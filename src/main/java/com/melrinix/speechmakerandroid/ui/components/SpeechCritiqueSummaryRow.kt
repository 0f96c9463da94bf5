/*
 * Builds a full-width summary row from a SpeechCritiqueReport, reading its fields straight into
 * text. The left column shows the pace score percentage and the pace category label. The right
 * column shows the words-per-minute figures, which it delegates to SpeechCritiqueWpmStats,
 * followed by the target rate. The function is an extension on ColumnScope, so it can only be
 * called from inside a Column's content.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport

@Composable
fun ColumnScope.SpeechCritiqueSummaryRow(report: SpeechCritiqueReport) {
    // The left column takes weight 1f, so the right column is measured first and the left one
    // fills the remaining width. This keeps the WPM block pinned to the end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {

        // --- Pace Category and Score ---
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Pacing Score", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The score is green at 80 or above and uses the theme primary colour below that. For
            // example, 80 renders green and 79 renders primary.
            Text(
                "${report.paceScorePercentage}%",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = if (report.paceScorePercentage >= 80) Color(0xFF4CAF50) else MaterialTheme.colorScheme.primary
            )
            Text(
                report.paceCategory.label,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
        }

        // --- WPM Stats ---
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            // Wraps the stats in a primaryContainer background with 8dp rounded corners.
            Surface(
                color = MaterialTheme.colorScheme.primaryContainer,
                shape = RoundedCornerShape(8.dp)
            ) {
                SpeechCritiqueWpmStats(report = report)
            }

            // Adds a 4dp gap between the stats box and the target line.
            Spacer(modifier = Modifier.height(4.dp))
            // The tilde presents targetWpm as an approximate goal rather than an exact rate.
            Text("Target: ~${report.targetWpm} WPM", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
