/*
 * Draws a full-screen dimmed overlay, as an extension on AnimatedVisibilityScope, holding three
 * coloured cards pinned to the top, centre and bottom that explain the prompter's tap and pinch
 * gestures. A tap anywhere runs a remembered dismiss action built from the caller's MutableState,
 * so the caller keeps control of visibility through that state. All three cards share one text
 * style through CoachMarkText.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AnimatedVisibilityScope.CoachMarksOverlay(showCoachMarksState: MutableState<Boolean>) {
    // Tapping anywhere on the dimmed overlay hides the coach marks
    val onDismiss: () -> Unit = remember { PrompterCoachMarkDismissAction(showCoachMarksState) }
    // Modifier order matters here: background and clickable come before padding, so the dim layer
    // and the tap target cover the whole screen, while the 24dp padding only insets the cards.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.65f))
            .clickable(onClick = onDismiss)
            .padding(24.dp),
    ) {
        Surface(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 40.dp),
            color = Color(0xFF1E88E5).copy(alpha = 0.9f),
            shape = RoundedCornerShape(12.dp),
        ) {
            CoachMarksHeader()
        }
        Surface(
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xFF43A047).copy(alpha = 0.9f),
            shape = RoundedCornerShape(12.dp),
        ) {
            CoachMarksCenter()
        }
        // The bottom card is lifted 60dp from the padded edge, further in than the top card's
        // 40dp.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 60.dp),
            color = Color(0xFFE53935).copy(alpha = 0.9f),
            shape = RoundedCornerShape(12.dp),
        ) {
            CoachMarksFooter()
        }
    }
}

// The three cards name the tap bands of promptTapGestures: top, middle and bottom.
@Composable
private fun CoachMarksHeader() = CoachMarkText("Tap the top to slow down")

@Composable
private fun CoachMarksCenter() = CoachMarkText("Tap the middle or double-tap to pause or resume\nPinch to resize text")

@Composable
private fun CoachMarksFooter() = CoachMarkText("Tap the bottom to speed up")

@Composable
private fun CoachMarkText(text: String) {
    // The padding sits inside the Surface, so each card keeps a 16dp side margin and a 10dp top
    // and bottom margin around its text.
    Text(text, color = Color.White, fontSize = 15.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
}
