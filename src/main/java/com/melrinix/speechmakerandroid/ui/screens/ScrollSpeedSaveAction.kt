/*
 * Saves the held scroll-speed state to the view model as a whole number.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel

internal class ScrollSpeedSaveAction(
  val viewModel: SettingsViewModel,
  val localScrollSpeed: MutableFloatState
)

internal operator fun ScrollSpeedSaveAction.invoke() {
  /**
   * toInt drops the fraction rather than rounding, so a held 2.6 is saved as 2.
   */
  viewModel.setDefaultScrollSpeed(localScrollSpeed.floatValue.toInt())
}
