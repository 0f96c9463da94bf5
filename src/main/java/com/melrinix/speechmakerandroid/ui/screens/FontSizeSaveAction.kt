/*
 * Saves the held font-size state to the view model as a whole number.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel

internal class FontSizeSaveAction(
  val viewModel: SettingsViewModel,
  val localFontSize: MutableFloatState
)

internal operator fun FontSizeSaveAction.invoke() {
  /**
   * toInt truncates toward zero, so a held value of 17.9 is saved as 17.
   */
  viewModel.setDefaultFontSize(localFontSize.floatValue.toInt())
}
