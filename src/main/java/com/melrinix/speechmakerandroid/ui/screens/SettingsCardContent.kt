/*
 * Renders the subscription status row of the settings card, built from a SettingsUiState and a
 * flag that controls the Pro dialog. A coloured circle icon, a bold title and a description each
 * pick their content from the same flags in one order: isPro first, then isTrialActive, then the
 * standard case. The trailing button delegates its label to TrialButtonContent and, when tapped,
 * only sets showProDialog to true; nothing here sets it back to false.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.LockClock
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsUiState

/**
 * Extension on ColumnScope, so it can only be called from inside a Column. It reads the
 * state only through uiState.value, so it recomposes whenever that state changes.
 */
@Composable
internal fun ColumnScope.SettingsCardContent(
    uiState: State<SettingsUiState>,
    showProDialog: MutableState<Boolean>
) {
    // Icon, text column and button sit in one vertically centred row; the icon and button keep
    // their own size while the text column absorbs the rest.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Status circle icon
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(
                    if (uiState.value.isPro) Color(0xFFFFD700) // Gold for premium
                    else if (uiState.value.isTrialActive) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.secondary
                ),
            contentAlignment = Alignment.Center
        ) {
            // Tint follows the background: black on the Pro colour, white on the primary or
            // secondary fill. The description is null, so the icon carries no meaning for screen
            // readers beyond the title text.
            Icon(
                imageVector = if (uiState.value.isPro) Icons.Default.WorkspacePremium
                else if (uiState.value.isTrialActive) Icons.Default.AccessTime
                else Icons.Default.LockClock,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (uiState.value.isPro) Color.Black else Color.White
            )
        }

        // With the column weighted 1f, its width is whatever remains after the 36dp icon, both
        // spacers and the button.
        Spacer(modifier = Modifier.width(10.dp))

        // Details Column
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val title = when {
                uiState.value.isPro -> "SpeechMaker Pro Active"
                // The day count is interpolated as given, so trialDaysRemaining 3 gives "Beta
                // Trial (3d remaining)".
                uiState.value.isTrialActive -> "Beta Trial (${uiState.value.trialDaysRemaining}d remaining)"
                else -> "SpeechMaker Standard"
            }
            // Wrapping is off and one line is allowed, so a long title is cut at the column's
            // width instead of pushing the button.
            Text(
                text = title,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall
            )

            // Unlike the title, the description has a fourth case for users who are neither Pro
            // nor on trial.
            val description = when {
                uiState.value.isPro -> "All features, unlimited speeches & settings unlocked."
                uiState.value.isTrialActive -> "Full access active for ${uiState.value.trialDaysRemaining} more days. Upgrade anytime to keep forever."
                // Consulted only when neither Pro nor trial holds; a count of 4 gives "4 speeches
                // safely preserved. Upgrade to unlock.", while 0 or below falls through to the
                // generic upgrade text.
                uiState.value.dormantSpeechesCount > 0 -> "${uiState.value.dormantSpeechesCount} speeches safely preserved. Upgrade to unlock."
                else -> "Upgrade for custom speeches, AI diagnostics & personal settings."
            }
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(modifier = Modifier.width(6.dp))

        // Opens the Pro dialog
        FilledTonalButton(
            onClick = remember { { showProDialog.value = true } },
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        ) {
            // Label uses the same isPro flag as the row, so a trial user's button says "Upgrade".
            TrialButtonContent(uiState)
        }
    }
}

/** Label of the subscription card's button: Pro users manage, everyone else upgrades. */
@Composable
internal fun TrialButtonContent(uiState: State<SettingsUiState>) {
    // Only isPro is checked here; trial and standard users both get "Upgrade".
    Text(if (uiState.value.isPro) "Manage" else "Upgrade", style = MaterialTheme.typography.labelMedium)
}
