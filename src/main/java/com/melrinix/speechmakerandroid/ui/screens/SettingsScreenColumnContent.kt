/*
 * Draws a padded column for beta billing testing: a bold heading above a row of three equal-width
 * buttons. Two buttons call the view model to install or clear an entitlement override, and the
 * third asks the billing repository to refresh. The third button's label comes from the settings
 * UI state through betaBillingStatusLabel. The class only holds its dependencies, and invoking it
 * inside a composition draws the content.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel

/**
 * Keeps no state of its own, and uiState is read only when the content composes.
 */
internal class SettingsScreenColumnContent(
  val viewModel: SettingsViewModel,
  val billingRepository: BillingRepository,
  val uiState: State<SettingsUiState>
)

@Composable
internal operator fun SettingsScreenColumnContent.invoke() {
  /**
   * The fully qualified names resolve to the same imported Column, Modifier, Arrangement and
   * Alignment, and the 12dp padding applies on every side.
   */
  androidx.compose.foundation.layout.Column(
    modifier = androidx.compose.ui.Modifier.padding(12.dp),
    verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
    horizontalAlignment = androidx.compose.ui.Alignment.Start
  ) {
    Text(
      "Beta QA Trial Simulation",
      style = MaterialTheme.typography.labelMedium,
      color = MaterialTheme.colorScheme.onTertiaryContainer,
      fontWeight = FontWeight.Bold
    )

    Spacer(Modifier.height(6.dp))

    // Each of the three buttons has weight 1, so they share equally the width left after the two
    // 8dp gaps; on a 316dp row each button gets 100dp.
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {
      // The method reference hands the view model function straight to the button as its click
      // handler, with no arguments.
      OutlinedButton(
        onClick = viewModel::installBetaLiveEntitlementOverride,
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(
          horizontal = 4.dp,
          vertical = 2.dp
        )
      ) {
        Text(
          "Enter Beta Pro Code",
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.labelSmall,
          overflow = TextOverflow.Ellipsis
        )
      }
      OutlinedButton(
        onClick = viewModel::clearBetaLiveEntitlementOverride,
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(
          horizontal = 4.dp,
          vertical = 2.dp
        )
      ) {
        Text(
          "Remove Beta Pro Code",
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.labelSmall,
          overflow = TextOverflow.Ellipsis
        )
      }
      // This click goes to the repository directly rather than to the view model, and any result
      // it returns is ignored.
      OutlinedButton(
        onClick = { billingRepository.refreshReleaseBillingTruthNow() },
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(
          horizontal = 4.dp,
          vertical = 2.dp
        )
      ) {
        // Label follows the current settings state
        Text(
          text = betaBillingStatusLabel(uiState.value),
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.labelSmall,
          overflow = TextOverflow.Ellipsis
        )
      }
    }

  }
}

/** The billing state the beta section reports: Pro, trial with its days left, or free. */
internal fun betaBillingStatusLabel(state: SettingsUiState): String = when {
  // Pro is checked before the trial, so a state with both flags set reads Pro (billing).
  state.isPro -> "Pro (billing)"
  // The remaining days are inserted as given, so 3 becomes Trial: 3d left, and zero is shown
  // unchanged.
  state.isTrialActive -> "Trial: ${state.trialDaysRemaining}d left"
  else -> "Free"
}
