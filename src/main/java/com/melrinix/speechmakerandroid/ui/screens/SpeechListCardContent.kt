/*
 * Draws one row inside a caller's Column: a clock-lock icon, a bold title with a status line under
 * it, and a small upgrade button at the end. The status line reads dormantSpeechesCount from the
 * passed State, so a change in that count redraws the text. The button does no work of its own and
 * only calls onOpenProUpgrade.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockClock
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrinix.speechmakerandroid.ui.viewmodels.SpeechListUiState

// Content of the card shown once the free trial has ended.
@Composable
internal fun ColumnScope.SpeechListCardContent(
    onOpenProUpgrade: () -> Unit,
    uiState: State<SpeechListUiState>
) {
                    // The 12.dp padding insets everything from the card's edges. Vertical
                    // centering lines the 24.dp icon up with the two lines of text.
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With a null contentDescription, screen readers skip the icon and rely on
                        // the title beside it.
                        Icon(
                            imageVector = Icons.Default.LockClock,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // weight(1f) gives this column all the width left after the icon, spacers
                        // and button are measured, so long messages wrap here instead of pushing
                        // the button out of the row.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                "15-Day Free Trial Ended",
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold
                            )
                            // A positive count is shown in the message: a count of 3 gives "3
                            // speeches safely preserved. Upgrade to unlock." A count of zero or
                            // less falls back to the general upgrade text.
                            Text(
                                if (uiState.value.dormantSpeechesCount > 0) {
                                    "${uiState.value.dormantSpeechesCount} speeches safely preserved. Upgrade to unlock."
                                } else {
                                    "Upgrade to SpeechMaker Pro to create and save new speeches."
                                },
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSecondaryContainer
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // The reduced padding of 12.dp sideways and 4.dp vertically keeps the
                        // button compact beside the text.
                        FilledTonalButton(
                            onClick = onOpenProUpgrade,
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                        ) {
                            Text("Upgrade")
                        }
                    }
}
