/*
 * Renders a SpeechCritiqueReport as a scrollable alert dialog. A card holds
 * SpeechCritiqueSummaryRow with the score and pace, followed by the pace category's description.
 * After that come sections for filler words, strengths and tips, and each section is drawn only
 * when its collection is non-empty. SpeechCritiqueWpmStats draws the words-per-minute box that the
 * summary row places on the right. Done only calls onDismiss, while View Takes passes both
 * callbacks to DismissThenViewTakes, which runs onDismiss and then onViewPlayback.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport

/**
 * The critique of a take: pace score and WPM, the pace verdict, filler words found, strengths and
 * tips. "View Takes" closes it and opens the speech's recordings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SpeechCritiqueDialog(
    report: SpeechCritiqueReport,
    onDismiss: () -> Unit,
    onViewPlayback: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Speech Critique: ${report.speechTitle}") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // SpeechCritiqueSummaryRow is a ColumnScope extension. OutlinedCard's content
                // lambda supplies that scope, which is why the row can be called directly here.
                OutlinedCard(modifier = Modifier.fillMaxWidth()) {
                    SpeechCritiqueSummaryRow(report)
                }
                Text(report.paceCategory.description, style = MaterialTheme.typography.bodySmall)
                // The header count comes from the report's totalFillersDetected as given. The
                // chips below come from fillerWordCounts, one chip per entry.
                if (report.fillerWordCounts.isNotEmpty()) {
                    Text("Filler words (${report.totalFillersDetected})", fontWeight = FontWeight.Bold)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each entry destructures into a word and its count and gets an
                        // error-coloured chip. FlowRow wraps the chips onto new lines when the row
                        // runs out of width.
                        report.fillerWordCounts.forEach { (word, count) ->
                            Surface(color = MaterialTheme.colorScheme.errorContainer, shape = RoundedCornerShape(8.dp)) {
                                SpeechCritiqueWordChip(word, count)
                            }
                        }
                    }
                }
                // The strengths and tips sections follow the same rule as the filler section: with
                // an empty list, the heading is left out as well.
                if (report.strengths.isNotEmpty()) {
                    Text("Strengths", fontWeight = FontWeight.Bold)
                    report.strengths.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                }
                if (report.improvementTips.isNotEmpty()) {
                    Text("Tips", fontWeight = FontWeight.Bold)
                    report.improvementTips.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
        dismissButton = { TextButton(onClick = DismissThenViewTakes(onDismiss, onViewPlayback)) { Text("View Takes") } }
    )
}

/** The measured pace, in the WPM box of the critique card. */
@Composable
fun SpeechCritiqueWpmStats(report: SpeechCritiqueReport) {
    // End alignment lines the WPM figure and word count up with the target text that the summary
    // row places under this box. The onPrimaryContainer text matches the primaryContainer surface
    // the row draws behind it.
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), horizontalAlignment = Alignment.End) {
        Text(
            "${report.actualWpm} WPM",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        Text(
            "${report.totalWords} words",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}
