/*
 * Binds a fixed seconds count, so every invocation forwards that same count to the view model.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel

internal class CountdownSecondsAction(
  val viewModel: SettingsViewModel,
  val sec: Int
)

internal operator fun CountdownSecondsAction.invoke() {
  viewModel.setCountdownSeconds(sec)
}
