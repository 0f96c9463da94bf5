/*
 * Provides two overlays for the prompter, and each draws nothing when its input is null. The first
 * is a translucent black pill with an optional icon and white text. The second is a full-screen
 * dim layer showing a large countdown number. The caller decides where the pill sits through
 * modifier, which is applied before the background and padding.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The short feedback pill (speed, paused, voice follow); nothing shows while message is null. */
@Composable
fun PrompterHud(message: String?, icon: ImageVector?, modifier: Modifier = Modifier) {
    if (message == null) return
    // The caller's modifier comes first, so its placement and size apply outside the rounded
    // background, and the padding then sits inside it.
    Row(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(20.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null contentDescription because the message text beside it already says
        // what the pill means.
        if (icon != null) Icon(icon, contentDescription = null, tint = Color.White)
        Text(message, color = Color.White, fontWeight = FontWeight.SemiBold)
    }
}

/** The seconds left before a take or scrolling starts, large over a dimmed prompter. */
@Composable
fun CountdownOverlay(countdownSeconds: Int?) {
    // Only null hides the overlay, so 0 is still drawn as "0". The layer fills its parent, so it
    // covers the prompter only when placed above it, for example later in a Box.
    if (countdownSeconds == null) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f)),
        contentAlignment = Alignment.Center
    ) {
        Text("$countdownSeconds", color = Color.White, fontSize = 96.sp, fontWeight = FontWeight.Bold)
    }
}
