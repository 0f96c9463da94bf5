/*
 * Writes each incoming float into the held opacity state only; persisting it is left to
 * CameraOpacitySaveAction.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class CameraOpacityChangeHandler(
  val localCameraOpacity: MutableFloatState
)

internal operator fun CameraOpacityChangeHandler.invoke(it: Float) {
  localCameraOpacity.floatValue = it
}
