/*
 * Draws the countdown panel for impromptu response practice inside a dialog column, driven
 * entirely by three state holders passed in by the caller. Reading these holders during
 * composition ties recomposition to their changes, so the clock text, its colour, chip selection
 * and button labels follow whatever the click handlers write. The preset chips pick a duration
 * only while the timer is stopped, and Start and Reset hand all three holders to their handlers.
 * This composable itself never decrements remainingSeconds.
 */
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Takes mutable holders rather than plain values so that the click handlers can write the shared
 * timer state that this function reads.
 */
@Composable
internal fun ColumnScope.AudienceQnADialogTimerContent(
    remainingSeconds: MutableIntState,
    timerDurationSeconds: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Impromptu Response Practice",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(Modifier.height(10.dp))

        // Urgency colour by remaining seconds: 16 or more is primary, 6 to 15 is amber, and 5 or
        // fewer, zero included, is the error colour.
        val accentColor =
            when {
                remainingSeconds.intValue > 15 -> MaterialTheme.colorScheme.primary
                remainingSeconds.intValue > 5 -> Color(0xFFF59E0B) // Amber warning
                else -> MaterialTheme.colorScheme.error
            }

        // Minutes and seconds are split from one count, so 125 seconds shows as "02:05" and 90
        // shows as "01:30".
        val mins = remainingSeconds.intValue / 60
        val secs = remainingSeconds.intValue % 60
        val timeDisplay = "%02d:%02d".format(mins, secs)

        Text(
            text = timeDisplay,
            style = MaterialTheme.typography.displayMedium,
            fontWeight = FontWeight.Bold,
            color = accentColor,
        )

        Spacer(Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair is a duration in seconds with its label, and a chip shows as selected when
            // the current duration equals its seconds. Chips are disabled while the timer runs, so
            // the duration cannot change mid-countdown.
            listOf(60 to "60s", 90 to "90s", 120 to "2m").forEach { (dur, label) ->
                FilterChip(
                    selected = timerDurationSeconds.intValue == dur,
                    onClick = {
                        AudienceQnAChipClick(
                            duration = dur,
                            isTimerRunning = isTimerRunning,
                            timerDurationSeconds = timerDurationSeconds,
                            remainingSeconds = remainingSeconds,
                        )
                    },
                    label = { AudienceQnAChipLabel(label) },
                    enabled = !isTimerRunning.value,
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(
                onClick = {
                    AudienceQnAStartClick(
                        remainingSeconds = remainingSeconds,
                        timerDurationSeconds = timerDurationSeconds,
                        isTimerRunning = isTimerRunning,
                    )
                },
                shape = RoundedCornerShape(10.dp),
            ) {
                // The label reads isTimerRunning, so the button text can change with the running
                // state.
                AudienceQnAStartLabel(isTimerRunning = isTimerRunning)
            }
            OutlinedButton(
                onClick = {
                    AudienceQnAResetClick(
                        isTimerRunning = isTimerRunning,
                        timerDurationSeconds = timerDurationSeconds,
                        remainingSeconds = remainingSeconds,
                    )
                },
                shape = RoundedCornerShape(10.dp),
            ) {
                AudienceQnAResetLabel()
            }
        }
    }
}
