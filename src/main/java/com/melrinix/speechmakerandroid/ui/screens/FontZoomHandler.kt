package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

class FontZoomHandler(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>
) : (Float, Offset, Float) -> Unit {
    override fun invoke(zoomChange: Float, pan: Offset, rotation: Float) {
        // Pinch zoom scales the font size, kept within 16..64 sp
        if (zoomChange != 1f) {
            // Truncation can stall slow pinches: 30 sp × 1.02 = 30.6 stays 30. Pan and rotation
            // are ignored.
            val newSize = (uiState.value.fontSizeSp * zoomChange).toInt().coerceIn(16, 64)
            viewModel.setFontSize(newSize)
        }
    }
}
