/*
 * Shows the prompter settings as a modal bottom sheet that keeps none of the settings itself. Each
 * shown value comes in as a parameter, and each change goes out through a callback, so the caller
 * must pass updated values back for a slider, switch or chip to move. The only local state is
 * whether the voice dropdown is open. Integer sliders round their position before reporting. The
 * reading-guide and dyslexic-font switches call no-argument toggles, while the mirror switches
 * pass the new checked value. The voice section shows only when voices are supplied, and the
 * camera tint only in camera mode.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.audio.TtsVoiceItem
import kotlin.math.roundToInt

/**
 * The string defaults must equal one of the chip ids listed below for a chip to appear selected;
 * an id that matches none leaves every chip in that group unselected.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun PrompterSettingsSheet(
    scrollSpeed: Int,
    fontSizeSp: Int,
    isCameraMode: Boolean,
    cameraBackdropOpacity: Float,
    isMirroredH: Boolean,
    isMirroredV: Boolean,
    showReadingGuide: Boolean = true,
    paragraphSpacingDp: Int = 16,
    isDyslexicFont: Boolean = false,
    fontFamily: String = "sans_serif",
    prompterTheme: String = "oled_dark",
    availableVoices: List<TtsVoiceItem> = emptyList(),
    selectedVoiceName: String? = null,
    onSpeedChange: (Int) -> Unit,
    onFontSizeChange: (Int) -> Unit,
    onCameraOpacityChange: (Float) -> Unit,
    onMirrorHChange: (Boolean) -> Unit,
    onMirrorVChange: (Boolean) -> Unit,
    onToggleReadingGuide: () -> Unit = {},
    onParagraphSpacingChange: (Int) -> Unit = {},
    onToggleDyslexicFont: () -> Unit = {},
    onFontFamilyChange: (String) -> Unit = {},
    onPrompterThemeChange: (String) -> Unit = {},
    onSelectVoice: (String) -> Unit = {},
    onDismiss: () -> Unit
) {
    // Remembered so the dropdown keeps its open or closed state while the parent recomposes the
    // sheet with new values. The card click flips it, menu dismissal clears it, and it is also
    // handed to VoiceDropdownMenuContent.
    val voiceDropdownExpanded = remember { mutableStateOf(false) }

    // A swipe down or a tap on the scrim is forwarded to onDismiss, so whether the sheet goes away
    // is up to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // Vertical scrolling lets all sections be reached when they are taller than the sheet, and
        // spacedBy puts 16dp between sections.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Prompter Settings", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

            // 1. Scrolling Speed
            Column {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Scroll Speed", style = MaterialTheme.typography.bodyMedium)
                    // The words-per-minute figure is for display only and is derived as 85 + level
                    // × 15: level 1 gives 100, level 5 gives 160 and level 9 gives 220. Only the
                    // level reaches onSpeedChange.
                    val wpm = 85 + (scrollSpeed * 15)
                    Text("Level $scrollSpeed ($wpm WPM)", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
                // A range of 1 to 9 with 7 steps gives nine stops, one per whole level. roundToInt
                // turns the snapped float, for example 4.9999, into the level 5 before calling
                // back, and the callback can fire many times during one drag.
                Slider(
                    value = scrollSpeed.toFloat(),
                    onValueChange = { onSpeedChange(it.roundToInt()) },
                    valueRange = 1f..9f,
                    steps = 7
                )
            }

            // 2. Font Size
            Column {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Text Size", style = MaterialTheme.typography.bodyMedium)
                    Text("${fontSizeSp}sp", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
                // Without steps the slider is continuous, so rounding reports whole sizes from 16
                // to 48 and can repeat the same value while a drag stays near one number.
                Slider(
                    value = fontSizeSp.toFloat(),
                    onValueChange = { onFontSizeChange(it.roundToInt()) },
                    valueRange = 16f..48f
                )
            }

            // 2.5 Paragraph Spacing
            Column {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Paragraph Spacing", style = MaterialTheme.typography.bodyMedium)
                    Text("${paragraphSpacingDp}dp", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
                // Spacing is reported as whole dp from 8 to 36, rounded the same way as the text
                // size.
                Slider(
                    value = paragraphSpacingDp.toFloat(),
                    onValueChange = { onParagraphSpacingChange(it.roundToInt()) },
                    valueRange = 8f..36f
                )
            }

            // 2.6 Reading Guide Band
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Reading Guide Band", fontWeight = FontWeight.Medium)
                    Text("Visual band at eye level to keep reading focus", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The new checked value is discarded and a plain toggle is sent, so the caller
                // must invert its own stored flag; the switch only changes once showReadingGuide
                // comes back changed.
                Switch(checked = showReadingGuide, onCheckedChange = { onToggleReadingGuide() })
            }

            // 2.7 Dyslexia-Friendly Fonts
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Dyslexia-Friendly Typography", fontWeight = FontWeight.Medium)
                    Text("High legibility spacing and clean letterforms", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Like the reading guide, this switch reports a toggle rather than the new state.
                Switch(checked = isDyslexicFont, onCheckedChange = { onToggleDyslexicFont() })
            }

            // 2.8 Teleprompter Font Family Selection
            Column {
                Text("Prompter Font Family", style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The first item of each pair is the id sent to onFontFamilyChange and
                    // compared with fontFamily; the second is only the chip label.
                    val fontFamilies = listOf(
                        "sans_serif" to "Sans-Serif",
                        "serif" to "Serif",
                        "monospace" to "Monospace",
                        "cursive" to "Cursive"
                    )
                    fontFamilies.forEach { (familyId, label) ->
                        FilterChip(
                            selected = fontFamily == familyId,
                            onClick = { onFontFamilyChange(familyId) },
                            label = { Text(label) }
                        )
                    }
                }
            }

            // 2.9 Teleprompter Background Theme Palette Selection
            Column {
                Text("Background Palette", style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The ids here are compared with prompterTheme, so the default "oled_dark"
                    // marks the first chip as selected.
                    val themes = listOf(
                        "oled_dark" to "OLED Black",
                        "charcoal" to "Charcoal",
                        "navy" to "Midnight Navy",
                        "warm_cream" to "Warm Cream",
                        "sepia" to "Sepia",
                        "light" to "White"
                    )
                    themes.forEach { (themeId, label) ->
                        FilterChip(
                            selected = prompterTheme == themeId,
                            onClick = { onPrompterThemeChange(themeId) },
                            label = { Text(label) }
                        )
                    }
                }
            }

            // 2.10 Text-to-Speech Voice Selection
            if (availableVoices.isNotEmpty()) {
                // The whole voice picker is left out when no voices are given, so an empty list
                // means no voice can be chosen from this sheet.
                Column {
                    Text("TTS Speech Voice", style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(4.dp))
                    Box(contentAlignment = Alignment.TopStart) {
                        // The card shows the matching voice's language, not its name. For example,
                        // if selectedVoiceName is null or names no voice in the list, the card
                        // reads "System Default".
                        val currentLabel = availableVoices.find { it.name == selectedVoiceName }?.language ?: "System Default"
                        // Each click on the card flips the expanded flag, so a second click closes
                        // a menu the first one opened.
                        OutlinedCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { voiceDropdownExpanded.value = !voiceDropdownExpanded.value }
                        ) {
                            Text(currentLabel)
                        }
                        // The height cap keeps a long list of voices from filling the screen; the
                        // menu scrolls within 280dp instead.
                        DropdownMenu(
                            expanded = voiceDropdownExpanded.value,
                            onDismissRequest = { voiceDropdownExpanded.value = false },
                            modifier = Modifier.heightIn(max = 280.dp)
                        ) {
                            // A null selection reaches the menu content as an empty string through
                            // orEmpty.
                            VoiceDropdownMenuContent(onSelectVoice, availableVoices, voiceDropdownExpanded, selectedVoiceName.orEmpty())
                        }
                    }
                }
            }

            // 3. Camera Backdrop (Only if inside Camera Mode)
            if (isCameraMode) {
                // This tint slider exists only while isCameraMode is true.
                Column {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("Camera Contrast Tint", style = MaterialTheme.typography.bodyMedium)
                        // The percentage is truncated, not rounded: an opacity of 0.456 shows as
                        // 45%.
                        Text("${(cameraBackdropOpacity * 100).toInt()}%", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    }
                    // The raw float from 0.2 to 0.95 goes straight to the callback without
                    // rounding.
                    Slider(
                        value = cameraBackdropOpacity,
                        onValueChange = onCameraOpacityChange,
                        valueRange = 0.2f..0.95f
                    )
                }
            }

            // 4. Mirrors
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Horizontal Mirror (Glass)")
                // Unlike the toggles above, the mirror switches hand the new checked value to
                // their callbacks.
                Switch(checked = isMirroredH, onCheckedChange = onMirrorHChange)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Vertical Mirror")
                Switch(checked = isMirroredV, onCheckedChange = onMirrorVChange)
            }
            // Adds extra room below the last switch inside the scrolling column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
