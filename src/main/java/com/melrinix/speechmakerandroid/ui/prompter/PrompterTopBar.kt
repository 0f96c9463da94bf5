/*
 * Draws the prompter screen's top app bar: a back arrow, a one-line title and a row of actions
 * that each forward a tap to a caller-supplied callback. Two dropdowns, a rehearsal menu and an
 * overflow menu, each keep their own open flag in remembered state, and every rehearsal item
 * clears its flag before calling its callback. Camera mode changes the camera icon and makes the
 * bar's background half-transparent black.
 */
package com.melrinix.speechmakerandroid.ui.prompter

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color

/**
 * Holds no screen data of its own beyond the two menu flags; every action is passed up through a
 * callback. onOpenHelp defaults to an empty lambda, so the Help button still shows but does
 * nothing when the caller omits it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrompterTopBar(
    title: String,
    isCameraMode: Boolean,
    isDarkTheme: Boolean,
    textColor: Color,
    backgroundColor: Color,
    onBack: () -> Unit,
    onToggleCameraMode: () -> Unit,
    onOpenSpeechCoach: () -> Unit,
    onOpenAudienceLink: () -> Unit,
    onOpenQnA: () -> Unit,
    onOpenRecordings: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit = {},
    onEdit: () -> Unit,
    onToggleTheme: () -> Unit,
    onExportPdf: () -> Unit,
) {
    // Read and written through property delegation, since only this function and its lambdas touch
    // the rehearsal menu flag.
    var showRehearsalMenu by remember { mutableStateOf(false) }
    // Kept as the MutableState object rather than delegated, because the object itself is handed
    // to PrompterTopBarMoreMenu, which can then read or change whether the overflow menu is open.
    val showMoreMenu = remember { mutableStateOf(false) }

    // Icon, title and action content colours all come from textColor, so they stay readable on
    // whichever container colour is chosen below.
    TopAppBar(
        title = { Text(title, maxLines = 1, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        },
        actions = {
            // Rehearsal dropdown
            Box(contentAlignment = Alignment.TopStart) {
                // Only opens the menu; tapping outside it calls onDismissRequest, which sets the
                // flag back to false.
                IconButton(onClick = { showRehearsalMenu = true }) { Icon(Icons.Default.FitnessCenter, "Rehearsal") }
                DropdownMenu(
                    expanded = showRehearsalMenu,
                    onDismissRequest = { showRehearsalMenu = false },
                ) {
                    // Each rehearsal item sets the flag to false first and then calls its
                    // callback, so the menu is closed whatever the callback does.
                    DropdownMenuItem(
                        text = { Text("Speech Coach") },
                        onClick = { showRehearsalMenu = false; onOpenSpeechCoach() },
                        leadingIcon = { Icon(Icons.Default.Mic, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("Audience Link") },
                        onClick = { showRehearsalMenu = false; onOpenAudienceLink() },
                        leadingIcon = { Icon(Icons.Default.Share, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("Q & A") },
                        onClick = { showRehearsalMenu = false; onOpenQnA() },
                        leadingIcon = { Icon(Icons.Default.QuestionMark, null) },
                    )
                }
            }
            // Camera toggle
            IconButton(onClick = onToggleCameraMode) {
                // The description names the action a tap will take, so "Disable Camera" goes with
                // the Videocam icon shown while camera mode is on. The tint repeats textColor, the
                // same value the bar applies to its action icons.
                Icon(
                    if (isCameraMode) Icons.Default.Videocam else Icons.Default.VideocamOff,
                    if (isCameraMode) "Disable Camera" else "Enable Camera",
                    tint = textColor,
                )
            }
            // Settings gear
            IconButton(onClick = onOpenSettings) { Icon(Icons.Default.Settings, "Settings") }
            // Help
            IconButton(onClick = onOpenHelp) { Icon(Icons.Default.Info, "Help") }
            // Overflow
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { showMoreMenu.value = true }) { Icon(Icons.Default.MoreVert, "More") }
                // Unlike the rehearsal menu, the items here come from PrompterTopBarMoreMenu and
                // are not written inline.
                DropdownMenu(
                    expanded = showMoreMenu.value,
                    onDismissRequest = { showMoreMenu.value = false },
                ) {
                    // Arguments are passed by position, so their order must match the parameter
                    // order of PrompterTopBarMoreMenu.
                    PrompterTopBarMoreMenu(onOpenRecordings, onEdit, onExportPdf, onToggleTheme, showMoreMenu, isDarkTheme)
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = if (isCameraMode) Color.Black.copy(alpha = 0.5f) else backgroundColor,
            navigationIconContentColor = textColor,
            titleContentColor = textColor,
            actionIconContentColor = textColor,
        ),
    )
}
