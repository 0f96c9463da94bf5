package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import kotlin.math.roundToInt

class FontZoomHandler(
    private val viewModel: PrompterViewModel,
    private val uiState: State<PrompterUiState>
) : (Float, Offset, Float) -> Unit {
    // The zoom since the size last changed, so a slow pinch adds up across frames.
    private var pendingZoom = 1f

    override fun invoke(zoomChange: Float, pan: Offset, rotation: Float) {
        // Pinch zoom scales the font size, kept within 16..64 sp
        if (zoomChange != 1f) {
            // Pan and rotation are ignored.
            pendingZoom *= zoomChange
            val newSize = (uiState.value.fontSizeSp * pendingZoom).roundToInt()
            if (newSize != uiState.value.fontSizeSp) {
                viewModel.setFontSize(newSize.coerceIn(16, 64))
                pendingZoom = 1f
            }
        }
    }
}
