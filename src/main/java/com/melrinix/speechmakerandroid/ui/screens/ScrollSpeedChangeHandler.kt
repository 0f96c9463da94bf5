/*
 * Stores each incoming float in the held scroll-speed state without notifying the view model.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class ScrollSpeedChangeHandler(
  val localScrollSpeed: MutableFloatState
)

internal operator fun ScrollSpeedChangeHandler.invoke(it: Float) {
  localScrollSpeed.floatValue = it
}
