package com.melrinix.speechmakerandroid.ui.screens

import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.ui.components.ProUpgradeDialog
import com.melrinix.speechmakerandroid.ui.viewmodels.SettingsViewModel
import java.util.Locale

/** Settings: subscription, read-aloud and prompter defaults, backup, the beta QA section and about. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    billingRepository: BillingRepository,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val betaMessage = viewModel.betaMessage.collectAsState()
    val showProDialog = remember { mutableStateOf(false) }
    // Slider copies restart from the stored value whenever it changes, and are saved when a drag ends.
    val localTtsSpeed = remember(uiState.value.globalTtsSpeed) { mutableFloatStateOf(uiState.value.globalTtsSpeed) }
    val localTtsPitch = remember(uiState.value.globalTtsPitch) { mutableFloatStateOf(uiState.value.globalTtsPitch) }
    val localScrollSpeed = remember(uiState.value.defaultScrollSpeed) { mutableFloatStateOf(uiState.value.defaultScrollSpeed.toFloat()) }
    val localFontSize = remember(uiState.value.defaultFontSize) { mutableFloatStateOf(uiState.value.defaultFontSize.toFloat()) }
    val localCameraOpacity = remember(uiState.value.cameraOpacity) { mutableFloatStateOf(uiState.value.cameraOpacity) }
    val availableVoices = remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    val voiceDropdownExpanded = remember { mutableStateOf(false) }
    val ttsEngine = remember { mutableStateOf<TextToSpeech?>(null) }
    DisposableEffect(context) {
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                ttsEngine.value = engine
                availableVoices.value = engine.voices.orEmpty()
                    .map { it.name to "${it.locale.displayName} (${it.name})" }.sortedBy { it.second }
            }
        }
        onDispose { engine.shutdown() }
    }
    val exportZipLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { viewModel.exportBackup(context, it, ExportZipSuccessHandler(context), ExportZipErrorHandler(context)) }
    }
    val restoreZipLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.restoreBackup(context, it, RestoreZipSuccessHandler(context), RestoreZipErrorHandler(context)) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsCard(null) { SettingsCardContent(uiState, showProDialog) }
            SettingsCard("Text-to-Speech") {
                TextToSpeechSection(localTtsSpeed, viewModel, localTtsPitch, uiState, availableVoices, voiceDropdownExpanded, context, ttsEngine)
            }
            SettingsCard("Prompter Defaults") {
                Column(Modifier.padding(16.dp)) {
                    Text("Scroll Speed: ${localScrollSpeed.floatValue.toInt()}")
                    Slider(
                        value = localScrollSpeed.floatValue,
                        onValueChange = { ScrollSpeedChangeHandler(localScrollSpeed)(it) },
                        valueRange = 1f..9f,
                        steps = 7,
                        onValueChangeFinished = { ScrollSpeedSaveAction(viewModel, localScrollSpeed)() }
                    )
                    Text("Font Size: ${localFontSize.floatValue.toInt()}")
                    Slider(
                        value = localFontSize.floatValue,
                        onValueChange = { FontSizeChangeHandler(localFontSize)(it) },
                        valueRange = 14f..52f,
                        onValueChangeFinished = { FontSizeSaveAction(viewModel, localFontSize)() }
                    )
                    Text(String.format(Locale.US, "Camera Opacity: %.0f%%", localCameraOpacity.floatValue * 100))
                    Slider(
                        value = localCameraOpacity.floatValue,
                        onValueChange = { CameraOpacityChangeHandler(localCameraOpacity)(it) },
                        valueRange = 0.1f..1f,
                        onValueChangeFinished = { CameraOpacitySaveAction(viewModel, localCameraOpacity)() }
                    )
                    Text("Recording Countdown")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf(0, 3, 5, 10).forEach { sec ->
                            FilterChip(
                                selected = uiState.value.countdownSeconds == sec,
                                onClick = { CountdownSecondsAction(viewModel, sec)() },
                                label = { Text("${sec}s") }
                            )
                        }
                    }
                }
            }
            SettingsCard("Backup & Restore") { BackupSection(exportZipLauncher, restoreZipLauncher) }
            SettingsCard(null) {
                SettingsScreenColumnContent(viewModel, billingRepository, uiState)()
                betaMessage.value?.let { Text(it, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), style = MaterialTheme.typography.bodySmall) }
            }
            SettingsCard("About") {
                AboutSection(context)
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    TextButton(onClick = HomeAction(context)) { Text("Website") }
                    TextButton(onClick = ManualAction(context)) { Text("User Manual") }
                }
            }
        }
    }

    if (showProDialog.value) {
        ProUpgradeDialog(billingRepository = billingRepository, onDismiss = { showProDialog.value = false })
    }
}

@Composable
private fun SettingsCard(title: String?, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        title?.let { Text(it, Modifier.padding(start = 16.dp, top = 12.dp), style = MaterialTheme.typography.titleMedium) }
        content()
    }
}
