/*
 * Draws a vertical rail of six icon buttons around a pill that shows the scroll speed. Each button
 * only forwards its click to a callback. The pill toggles pause on a tap and acts as a
 * spring-loaded shuttle on a vertical drag. The drag writes `shuttleOffset` and `isScrubbing`.
 * Those two values move and scale the pill through its graphics layer, and they restart an effect
 * that sends scroll deltas every 16 ms until the drag ends.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material.icons.filled.VerticalAlignBottom
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * A narrow teleprompter-style speed meter: single column of tiny icon
 * buttons with the speed readout pill in the middle. From top:
 * jump-to-top, page-up, speed-up, pill, speed-down, page-down, jump-to-end.
 */
@Composable
fun SpeedRail(
    scrollSpeed: Int,
    isDarkTheme: Boolean,
    isCameraMode: Boolean,
    onIncreaseSpeed: () -> Unit,
    onDecreaseSpeed: () -> Unit,
    onJumpToTop: () -> Unit = {},
    onJumpToEnd: () -> Unit = {},
    onPageUp: () -> Unit = {},
    onPageDown: () -> Unit = {},
    onTogglePause: () -> Unit = {},
    // Signed per-frame scroll delta from the pill's needle scrub.
    onScrubDelta: (Float) -> Unit = {},
    onScrubEnd: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // These two states are shared by the drag handlers, the shuttle effect and the pill's graphics
    // layer. Drag end and drag cancel always reset both together, which is what stops the loop and
    // snaps the pill back.
    var isScrubbing by remember { mutableStateOf(false) }
    var shuttleOffset by remember { mutableFloatStateOf(0f) }

    // Continuous "shuttle" loop: while the pill is held past a small
    // dead zone, keep emitting a scroll delta that grows with the offset.
    LaunchedEffect(isScrubbing, shuttleOffset) {
        // The effect is keyed on both states, so every drag movement cancels the running loop and
        // starts a new one. Offsets of 4 px or less in either direction emit nothing.
        if (isScrubbing && abs(shuttleOffset) > 4f) {
            while (isActive && isScrubbing) {
                // Speed grows linearly with the offset
                val magnitude = 1f + (abs(shuttleOffset) / 25f)
                // Worked example: an offset of -50 gives a magnitude of 1 + 50/25 = 3 and a delta
                // of -5 × 3 = -15 per tick. At the clamp limits, -120 gives -12 × 5.8 = -69.6 and
                // 40 gives 4 × 2.6 = 10.4. The sign of the offset carries straight through to the
                // delta.
                val rawDelta = (shuttleOffset / 10f) * magnitude
                onScrubDelta(rawDelta)
                // The 16 ms pause gives roughly one delta per frame at 60 Hz. It is also the
                // suspension point where cancellation from a key change takes effect.
                delay(16L)
            }
        }
    }
    val shape = RoundedCornerShape(22.dp)

    // Dark slate in dark or camera mode, slightly translucent either way.
    val base = if (isDarkTheme || isCameraMode) {
        // Dark mode and camera mode both use this fixed slate instead of the theme colour.
        // `RailIcon` tests the same condition to switch to white icons, so the two stay readable
        // together.
        Color(0xFF1E293B)
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }

    Surface(
        modifier = modifier,
        shape = shape,
        color = base.copy(alpha = 0.92f),
        shadowElevation = 6.dp,
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Jump-to-top
            IconButton(onClick = onJumpToTop, modifier = Modifier.size(36.dp)) {
                JumpToTopIcon(isDarkTheme, isCameraMode)
            }

            // Page-up
            IconButton(onClick = onPageUp, modifier = Modifier.size(36.dp)) {
                PageUpIcon(isDarkTheme, isCameraMode)
            }

            // Speed up
            IconButton(onClick = onIncreaseSpeed, modifier = Modifier.size(36.dp)) {
                IncreaseSpeedIcon(isDarkTheme, isCameraMode)
            }

            // Scrub pill showing the current speed
            val pillShape = RoundedCornerShape(10.dp)
            // The colour is read here in composition because the graphics-layer and gesture
            // lambdas below cannot read `MaterialTheme`.
            val primary = MaterialTheme.colorScheme.primary

            Surface(
                modifier = Modifier
                    .padding(vertical = 3.dp)
                    .graphicsLayer {
                        // The offset is read inside the layer block, so drag updates only redo
                        // this layer rather than the whole column. Worked example: an offset of
                        // -75 gives normalized 0.5, scaleX 1.025, scaleY 1.075 and shadow 8.
                        // Because the drag clamp stops at 120, normalized never goes above 0.8.
                        translationY = shuttleOffset
                        val normalized = (kotlin.math.abs(shuttleOffset) / 150f).coerceIn(0f, 1f)
                        scaleX = 1f + (normalized * 0.05f)
                        scaleY = 1f + (normalized * 0.15f)
                        shadowElevation = normalized * 16f
                        clip = false
                    }
                    .pointerInput(Unit) {
                        // `coroutineScope` runs the tap detector and the drag detector side by
                        // side on the same pointer input. A short press becomes a pause toggle,
                        // and movement past touch slop becomes a scrub.
                        coroutineScope {
                            // Tap toggles pause
                            launch {
                                detectTapGestures(onTap = { onTogglePause() })
                            }
                            launch {
                                // Each drag starts from offset 0. Moves are clamped to -120..40
                                // px, so an upward pull can travel three times as far as a
                                // downward one. Consuming each change stops parent scroll
                                // containers from also reacting to the drag.
                                detectVerticalDragGestures(
                                    onDragStart = {
                                        shuttleOffset = 0f
                                        isScrubbing = true
                                    },
                                    onVerticalDrag = { change, dragAmount ->
                                        change.consume()
                                        shuttleOffset = (shuttleOffset + dragAmount).coerceIn(-120f, 40f)
                                    },
                                    onDragEnd = {
                                        val jumpAmount = -shuttleOffset
                                        if (kotlin.math.abs(jumpAmount) > 15f) {
                                            // `onScrubEnd` fires only when the pill is released
                                            // more than 15 px from rest in either direction. A
                                            // drag that ends near the middle just resets the state
                                            // without calling it.
                                            onScrubEnd()
                                        }
                                        shuttleOffset = 0f
                                        isScrubbing = false
                                    },
                                    onDragCancel = {
                                        shuttleOffset = 0f
                                        isScrubbing = false
                                    }
                                )
                            }
                        }
                    },
                shape = pillShape,
                color = primary,
                shadowElevation = 4.dp
            ) {
                // The readout shows whatever integer it is given, with no range check or units.
                SpeedReadout(scrollSpeed = scrollSpeed)
            }

            // Speed down
            IconButton(onClick = onDecreaseSpeed, modifier = Modifier.size(36.dp)) {
                DecreaseSpeedIcon(isDarkTheme, isCameraMode)
            }

            // Page-down
            IconButton(onClick = onPageDown, modifier = Modifier.size(36.dp)) {
                PageDownIcon(isDarkTheme, isCameraMode)
            }

            // Jump-to-end
            IconButton(onClick = onJumpToEnd, modifier = Modifier.size(36.dp)) {
                JumpToEndIcon(isDarkTheme, isCameraMode)
            }
        }
    }
}

// Rail icons are light on the dark slate rail and use the surface-variant text colour otherwise.
@Composable
private fun RailIcon(icon: ImageVector, description: String, isDarkTheme: Boolean, isCameraMode: Boolean) {
    // Uses the same dark-or-camera test as the rail background, so the icon tint always matches
    // the surface behind it.
    val tint = if (isDarkTheme || isCameraMode) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    Icon(icon, contentDescription = description, tint = tint, modifier = Modifier.size(20.dp))
}

/**
 * This and the five icon composables below each pass a fixed vector and content description to
 * `RailIcon`. They add no behaviour of their own.
 */
@Composable
fun JumpToTopIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.VerticalAlignTop, "Jump to top", isDarkTheme, isCameraMode)

@Composable
fun PageUpIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.KeyboardDoubleArrowUp, "Page up", isDarkTheme, isCameraMode)

@Composable
fun IncreaseSpeedIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.KeyboardArrowUp, "Speed up", isDarkTheme, isCameraMode)

@Composable
fun DecreaseSpeedIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.KeyboardArrowDown, "Slow down", isDarkTheme, isCameraMode)

@Composable
fun PageDownIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.KeyboardDoubleArrowDown, "Page down", isDarkTheme, isCameraMode)

@Composable
fun JumpToEndIcon(isDarkTheme: Boolean, isCameraMode: Boolean) = RailIcon(Icons.Default.VerticalAlignBottom, "Jump to end", isDarkTheme, isCameraMode)

@Composable
fun SpeedReadout(scrollSpeed: Int) {
    // `onPrimary` is used because this text sits on the pill's `primary` background.
    Text(
        text = "$scrollSpeed",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold
    )
}
