/*
 * Stores each incoming float in the held font-size state without notifying the view model.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableFloatState

internal class FontSizeChangeHandler(
  val localFontSize: MutableFloatState
)

internal operator fun FontSizeChangeHandler.invoke(it: Float) {
  localFontSize.floatValue = it
}
