/*
 * Shows a one-row trial banner with a clock icon, the remaining trial days from the UI state, and
 * an "Upgrade" link that calls the given upgrade callback.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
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

@Composable
internal fun TrialBannerContent(
    uiState: State<SpeechListUiState>,
    onOpenProUpgrade: () -> Unit
) {
    // Items are vertically centered, so the small icon lines up with the label text.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null contentDescription makes accessibility services skip the icon, leaving the text
        // beside it to carry the meaning.
        Icon(
            imageVector = Icons.Default.AccessTime,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Weight 1f gives this text all the width left after the icon, spacer and link, which
        // pushes "Upgrade" to the right edge; reading uiState.value here recomposes the banner
        // when the day count changes.
        Text(
            text = "15-Day Full Access Trial: ${uiState.value.trialDaysRemaining} days remaining",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier.weight(1f)
        )
        // Only this link is clickable, so tapping elsewhere on the banner does nothing.
        Text(
            text = "Upgrade",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clickable { onOpenProUpgrade() }
        )
    }
}
