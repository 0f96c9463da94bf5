/*
 * Draws the prompter's bottom control dock: a status row shown only while recording, above a row
 * of five round toggle buttons. The composables keep no state of their own. Every flag, the
 * elapsed time and the mic level come in as parameters, and each tap goes straight back through
 * its matching callback, so a button changes only after the caller recomposes with new values.
 * Four toggles share PrompterDockButton, which turns an active flag into fill, tint and label
 * weight. The record control uses PrompterRecordDockButton, which adds a pulsing halo behind it.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Flip
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrinix.speechmakerandroid.ui.theme.RecordingRed as recordingRed

/**
 * Stateless dock whose caller owns all state. micLevel is checked against fixed thresholds from
 * 0.18 to 0.90, so any value of 0.90 or more lights every meter bar. When a caller leaves out
 * isVoiceFollowActive and onToggleVoiceFollow, the Voice button still shows, drawn inactive, and
 * tapping it does nothing.
 */
@Composable
fun PrompterControlsBar(
    isAutoScrolling: Boolean,
    isTtsPlaying: Boolean,
    isRecording: Boolean,
    isRecordingVideo: Boolean,
    isCameraMode: Boolean,
    recordingTimeSeconds: Int,
    isMirroredH: Boolean,
    textColor: Color,
    backgroundColor: Color,
    micLevel: Float = 0.0f,
    isVoiceFollowActive: Boolean = false,
    onToggleAutoScroll: () -> Unit,
    onToggleVoiceFollow: () -> Unit = {},
    onToggleTts: () -> Unit,
    onToggleRecording: () -> Unit,
    onToggleMirror: () -> Unit
) {
    // Determine dock styling colors
    val dockBg = if (isCameraMode) Color.Black.copy(alpha = 0.8f) else Color(0xFF141414).copy(alpha = 0.96f)

    // navigationBarsPadding keeps the buttons above the system navigation bar. In camera mode
    // dockBg drops to 0.8 alpha instead of 0.96, so more of what lies behind the dock shows
    // through.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        color = dockBg,
        tonalElevation = 8.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Recording Time Status Indicator
            if (isRecording) {
                // This row is composed only while isRecording is true. When it is false, the row
                // takes no space and the dock is shorter.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Red dot
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .background(recordingRed, CircleShape)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Splits the elapsed seconds for display. For example, 125 gives m = 2 and s =
                    // 5, shown as "AUDIO REC 02:05". Minutes are not capped at 59, so 3725 shows
                    // as "62:05", and %02d pads but never cuts, so 100 minutes or more prints
                    // three digits.
                    val m = recordingTimeSeconds / 60
                    val s = recordingTimeSeconds % 60
                    val typeStr = if (isRecordingVideo) "VIDEO REC" else "AUDIO REC"
                    Text(
                        text = String.format("%s %02d:%02d", typeStr, m, s),
                        color = recordingRed,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )

                    // Microphone level indicator bars (audio recording only)
                    if (!isRecordingVideo) {
                        // The level meter appears only for audio recording. During video recording
                        // just the dot, label and time are shown.
                        Spacer(modifier = Modifier.width(14.dp))
                        Row(
                            modifier = Modifier.height(14.dp),
                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Bar i lights when micLevel reaches (i + 1) * 0.18, giving thresholds
                            // 0.18, 0.36, 0.54, 0.72 and 0.90. With micLevel 0.5, the first two
                            // bars light and the other three stay grey at 3 dp.
                            for (i in 0 until 5) {
                                // Make each bar active if the speech level exceeds a spread threshold
                                val threshold = (i + 1) * 0.18f
                                val isActiveBar = micLevel >= threshold
                                // Vary heights slightly based on index
                                val baseHeight = (5 + i * 2.2f).dp
                                val dynamicHeight = if (isActiveBar) baseHeight else 3.dp
                                val color = if (isActiveBar) recordingRed else Color.White.copy(alpha = 0.25f)
                                Box(
                                    modifier = Modifier
                                        .width(3.dp)
                                        .height(dynamicHeight)
                                        .background(color, RoundedCornerShape(2.dp))
                                )
                            }
                        }
                    }
                }
            }

            // Colorful Icon Buttons Bar
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Autoscroll Toggle (Green)
                PrompterDockButton(
                    icon = if (isAutoScrolling) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    label = if (isAutoScrolling) "Pause" else "Scroll",
                    isActive = isAutoScrolling,
                    activeBgColor = Color(0xFF10B981),
                    inactiveIconColor = Color(0xFF34D399),
                    onClick = onToggleAutoScroll
                )

                // 2. Voice Follow Toggle (Teal-Green)
                PrompterDockButton(
                    icon = Icons.Filled.RecordVoiceOver,
                    label = "Voice",
                    isActive = isVoiceFollowActive,
                    activeBgColor = Color(0xFF059669),
                    inactiveIconColor = Color(0xFF6EE7B7),
                    onClick = onToggleVoiceFollow
                )

                // 3. TTS / Listen Toggle (Orange / Yellow)
                PrompterDockButton(
                    icon = if (isTtsPlaying) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                    label = "Listen",
                    isActive = isTtsPlaying,
                    activeBgColor = Color(0xFFF59E0B),
                    inactiveIconColor = Color(0xFFFCD34D),
                    onClick = onToggleTts
                )

                // 4. Recording Button (Red circle)
                PrompterRecordDockButton(
                    isRecording = isRecording,
                    isCameraMode = isCameraMode,
                    onClick = onToggleRecording
                )

                // 5. Mirror Flip Toggle (Blue)
                PrompterDockButton(
                    icon = Icons.Filled.Flip,
                    label = "Mirror",
                    isActive = isMirroredH,
                    activeBgColor = Color(0xFF2563EB),
                    inactiveIconColor = Color(0xFF93C5FD),
                    onClick = onToggleMirror
                )
            }
        }
    }
}

/**
 * Shared round toggle used for scroll, voice, listen and mirror. isActive alone picks every colour
 * and the label weight. The whole column, label included, is the click target, and label also
 * serves as the icon's contentDescription.
 */
@Composable
private fun PrompterDockButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    activeBgColor: Color,
    inactiveIconColor: Color,
    onClick: () -> Unit
) {
    // Inactive buttons all share one dark grey fill and differ only by icon tint. An active button
    // paints its label in its own fill colour instead of grey.
    val containerBg = if (isActive) activeBgColor else Color(0xFF262626)
    val iconTint = if (isActive) Color.White else inactiveIconColor
    val textColor = if (isActive) activeBgColor else Color(0xFFB0B0B0)

    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // clip comes before background so the fill is round. The border is drawn on the same
        // circle, at 0.4 white alpha when active and 0.12 when not.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(containerBg)
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = if (isActive) 0.4f else 0.12f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = iconTint
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = label,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium
        )
    }
}

/**
 * Record/stop control. Label and icon are chosen with the same priority: recording first, then
 * camera mode. That gives Stop with a stop icon, Video with a camera icon, or Record with a mic
 * icon.
 */
@Composable
private fun PrompterRecordDockButton(
    isRecording: Boolean,
    isCameraMode: Boolean,
    onClick: () -> Unit
) {
    // The transition and both animations are set up on every composition, recording or not. Their
    // values are read only by the halo, which exists only while recording.
    val infiniteTransition = rememberInfiniteTransition(label = "rec_pulse")
    // Scale and alpha share the same 850 ms tween with Reverse, so they stay in step. As the halo
    // grows from 1.0 to 1.3, it fades from 0.45 to 0.05 alpha, then runs back, for a full cycle of
    // 1700 ms.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(850),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.45f,
        targetValue = 0.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(850),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    val label = if (isRecording) "Stop" else if (isCameraMode) "Video" else "Record"
    val textColor = if (isRecording) recordingRed else Color(0xFFB0B0B0)

    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This outer box is not clipped. The scaled halo, up to about 60 dp across at 1.3 × 46 dp,
        // draws past the 46 dp bounds without changing the button's layout size.
        Box(
            modifier = Modifier.size(46.dp),
            contentAlignment = Alignment.Center
        ) {
            // Pulsing circle behind the button while recording
            if (isRecording) {
                // The halo is declared before the core circle, so the core covers its centre and
                // only the growing rim shows. Its scale and alpha are read inside graphicsLayer,
                // so the pulse changes drawing only, not layout.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            scaleX = pulseScale
                            scaleY = pulseScale
                            alpha = pulseAlpha
                        }
                        .background(recordingRed, CircleShape)
                )
            }

            // Core circle button
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(if (isRecording) recordingRed else Color(0xFF331B1B))
                    .border(
                        width = 1.5.dp,
                        color = if (isRecording) Color.White.copy(alpha = 0.6f) else Color(0xFFEF4444).copy(alpha = 0.5f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Icon choice follows the same recording-then-camera priority as label, so the
                // icon always matches the spoken contentDescription. The tint is white on the red
                // recording fill and light red otherwise.
                val rIcon = if (isRecording) Icons.Filled.Stop else if (isCameraMode) Icons.Filled.Videocam else Icons.Filled.Mic
                val rTint = if (isRecording) Color.White else Color(0xFFF87171)
                Icon(
                    imageVector = rIcon,
                    contentDescription = label,
                    modifier = Modifier.size(24.dp),
                    tint = rTint
                )
            }
        }
        Spacer(modifier = Modifier.height(3.dp))
        // The label turns red and bold while recording, matching the red status text in the dock's
        // top row.
        Text(
            text = label,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = if (isRecording) FontWeight.Bold else FontWeight.Medium
        )
    }
}
