/*
 * Passes the current value of the held opacity state to the view model as a float, so unlike the
 * font-size and scroll-speed saves nothing is truncated.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel

internal class CameraOpacitySaveAction(
  val viewModel: SettingsViewModel,
  val localCameraOpacity: MutableFloatState
)

internal operator fun CameraOpacitySaveAction.invoke() {
  viewModel.setCameraOpacity(localCameraOpacity.floatValue)
}
