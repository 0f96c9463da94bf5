/*
 * Turns a speech's text into indexed sentences and runs the teleprompter screen that shows them.
 * The screen reads a single view-model state flow and passes it to several controllers:
 * text-to-speech reads sentences in order, voice follow moves the active sentence as the speaker
 * talks, and the audio or camera recorder captures takes. Effects keyed on state flags start and
 * stop each controller, so flipping a flag in the view model is enough to switch a feature on or
 * off. Back navigation and going to the background both stop every running take, listener and
 * playback first. Dialogs and sheets are drawn after the scaffold, each shown by its own flag.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.melrinix.speechmakerandroid.analysis.SpeechCritiqueReport
import com.melrinix.speechmakerandroid.analysis.SpeechPerformanceAnalyzer
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkManager
import com.melrinix.speechmakerandroid.audio.AudioRecordingController
import com.melrinix.speechmakerandroid.audio.TtsController
import com.melrinix.speechmakerandroid.audio.TtsVoiceItem
import com.melrinix.speechmakerandroid.camera.CameraRehearsalManager
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.exporter.DocumentExporter
import com.melrinix.speechmakerandroid.speech.VoiceFollowController
import com.melrinix.speechmakerandroid.ui.components.AudienceLinkHostDialog
import com.melrinix.speechmakerandroid.ui.components.AudienceQnADialog
import com.melrinix.speechmakerandroid.ui.components.CameraPreviewSurface
import com.melrinix.speechmakerandroid.ui.components.PageHelpDialog
import com.melrinix.speechmakerandroid.ui.components.ProUpgradeDialog
import com.melrinix.speechmakerandroid.ui.components.RecordingSavedSheet
import com.melrinix.speechmakerandroid.ui.components.SpeechCritiqueDialog
import com.melrinix.speechmakerandroid.ui.prompter.PrompterControlsBar
import com.melrinix.speechmakerandroid.ui.prompter.PrompterSettingsSheet
import com.melrinix.speechmakerandroid.ui.prompter.PrompterTopBar
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import com.melrinix.speechmakerandroid.util.PrompterSegment
import com.melrinix.speechmakerandroid.util.SpeechCueParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Walks the text one character at a time and ends a sentence at '.', '!' or '?' followed by
 * whitespace or the end of the text, or at a blank line. For example, "Hi. Mr.Smith went!\n\nNext"
 * gives "Hi.", "Mr.Smith went!" and "Next": the dot in "Mr.Smith" is followed by a letter, so it
 * does not split. In "Wait... no" only the last dot splits.
 */
fun parseSentences(content: String): List<PrompterSentence> {
    // Blank or whitespace-only input gives an empty list, so callers get no sentence indices.
    if (content.isBlank()) return emptyList()
    val sentences = mutableListOf<String>()
    val current = StringBuilder()
    var i = 0
    while (i < content.length) {
        val ch = content[i]
        current.append(ch)
        // The punctuation mark has already been appended, so it stays with its sentence.
        if (ch == '.' || ch == '!' || ch == '?') {
            // Sentence end only when followed by whitespace or the end of the text
            if (i + 1 == content.length || content[i + 1].isWhitespace()) {
                val s = current.toString().trim()
                if (s.isNotEmpty()) sentences.add(s)
                current.clear()
            }
        } else if (ch == '\n' && i + 1 < content.length && content[i + 1] == '\n') {
            // The first newline of the pair is already in the buffer. Trimming removes it, and a
            // buffer holding only whitespace is dropped instead of being added as an empty
            // sentence.
            val s = current.toString().trim()
            if (s.isNotEmpty()) sentences.add(s)
            current.clear()
            // Skip the remaining whitespace after a paragraph break
            while (i + 1 < content.length && content[i + 1].isWhitespace()) i++
        }
        // This also steps past the last whitespace character skipped above, so the next pass
        // starts on the first non-whitespace character.
        i++
    }
    // Text after the last break is kept even without closing punctuation.
    val remainder = current.toString().trim()
    if (remainder.isNotEmpty()) sentences.add(remainder)

    // Indices count only the sentences that are kept. They run 0 to n-1 and match list positions,
    // which lets the screen use an index both as a list position and as a TTS utterance number.
    val result = mutableListOf<PrompterSentence>()
    var idx = 0
    for (sentence in sentences) {
        val trimmed = sentence.trim()
        if (trimmed.isNotEmpty()) {
            // Cue parsing runs on each trimmed sentence. It is not run on the whole text, so a cue
            // cannot span two sentences.
            val segments: List<PrompterSegment> = SpeechCueParser.parseLineSegments(trimmed)
            result.add(PrompterSentence(idx++, trimmed, segments))
        }
    }
    return result
}

/**
 * The lazy match removes each bracketed span on its own, so "Hello [pause] world [smile]" becomes
 * "Hello  world" with a double space left inside. Only the ends are trimmed. The dot does not
 * match line breaks, so a bracket pair split across lines stays, and so does an unclosed bracket.
 */
fun cleanTextForSpeech(text: String): String {
    // Bracketed cues are not read aloud
    return Regex("\\[.*?\\]").replace(text, "").trim()
}

/**
 * Holds screen-local state (mic level, the saved-take sheet, dialog flags, controllers) in
 * remember blocks. All persistent prompter state comes from the view model.
 */
@Composable
fun PrompterScreen(
    viewModel: PrompterViewModel,
    armRecord: Boolean = false,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onViewRecordings: (Long) -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }

    val focusRequester = remember { FocusRequester() }
    val density = LocalDensity.current

    // The State object itself is kept and passed to helpers and long-lived callbacks. Because of
    // that, they read the current state when they run, not a copy captured at first composition.
    // Each read of uiState below also goes through this delegate, so loops inside effects see live
    // values.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate
    val speech: SpeechEntity? = uiState.speech

    // Ranges from 0 to 1. The polling effect below sets it, and the controls bar shows it.
    val micLevel = remember { mutableFloatStateOf(0f) }

    // A non-null take opens the after-take sheet and also holds back the critique dialog.
    val savedTakeForSheet = remember { mutableStateOf<RecordingEntity?>(null) }
    val showProUpgradeDialog = remember { mutableStateOf(false) }
    val showHelpDialog = remember { mutableStateOf(false) }

    val audioRecorder = remember { AudioRecordingController(context) }
    // Stays null until the camera preview surface reports it is ready, so video stop calls guard
    // with a null check.
    val cameraManager = remember { mutableStateOf<CameraRehearsalManager?>(null) }

    val voiceFollowController = remember { VoiceFollowController(context) }

    // Keyed on the sentence list, so the voice matcher gets a new list each time the script is
    // parsed again.
    LaunchedEffect(uiState.sentences) {
        voiceFollowController.setSentences(uiState.sentences)
    }
    // Runs once for this controller instance and installs the handler that receives matched
    // sentence indices.
    LaunchedEffect(voiceFollowController) {
        voiceFollowController.onSentenceMatched = SentenceSelectedHandler(viewModel, coroutineScope, listState)
    }

    // Created once. Its callbacks therefore read state only through the view model or
    // uiStateDelegate, never through values captured here.
    val ttsController = remember {
        TtsController(
            context = context,
            onSentenceStarted = { idx -> viewModel.onSentenceTtsStarted(idx) },
            // The next sentence becomes active, and the effect below speaks it.
            onSentenceCompleted = { idx ->
                viewModel.onSentenceTtsCompleted(idx, TtsSentenceSelector(viewModel, uiStateDelegate))
            },
            onPlaybackDone = { viewModel.setTtsPlaying(false); viewModel.setActiveSentenceIndex(null) },
            onWordRangeChanged = { idx, s, e -> viewModel.onWordRangeChanged(idx, s, e) },
            onVoicesAvailable = { voices: List<TtsVoiceItem> -> viewModel.setAvailableVoices(voices) }
        )
    }

    // Runs once when the screen enters composition. The value returned by PrompterDisposableEffect
    // is the disposal handle that runs when the screen leaves.
    DisposableEffect(Unit) {
        PrompterDisposableEffect(voiceFollowController, ttsController, audioRecorder, viewModel)
    }

    // Rate, pitch and voice are sent to the engine only after it reports it is initialised. The
    // effect runs again whenever any of these keys changes.
    LaunchedEffect(ttsController.isInitialized, uiState.ttsRate, uiState.ttsPitch, uiState.selectedVoiceName) {
        if (ttsController.isInitialized) {
            ttsController.applySettings(uiState.ttsRate, uiState.ttsPitch, uiState.selectedVoiceName)
        }
    }

    // Speak the active sentence and scroll to it while TTS is playing
    LaunchedEffect(uiState.activeSentenceIndex, uiState.isTtsPlaying) {
        // The range check stops an index left over from an earlier, longer sentence list from
        // going out of bounds. Speaking starts before the scroll, so audio is not held up by the
        // scroll animation.
        val idx = uiState.activeSentenceIndex
        if (uiState.isTtsPlaying && idx != null && uiState.sentences.indices.contains(idx)) {
            val text = uiState.sentences[idx].text
            ttsController.speakSentence(idx, text)
            scrollToActiveSentence(listState, uiStateDelegate)
        }
    }

    // This also runs on first composition with playback off, which simply stops an idle engine.
    LaunchedEffect(uiState.isTtsPlaying) {
        if (!uiState.isTtsPlaying) {
            ttsController.stop()
        }
    }

    // Polls the microphone only for audio-only takes. During video takes, and when nothing is
    // recording, the level is held at 0.
    LaunchedEffect(uiState.isRecording, uiState.isRecordingVideo) {
        if (uiState.isRecording && !uiState.isRecordingVideo) {
            while (isActive && uiState.isRecording) {
                val maxAmp = audioRecorder.getMaxAmplitude()
                // The amplitude is scaled against 24000 and clamped. For example, 12000 gives 0.5,
                // and 30000 is capped at 1.
                micLevel.floatValue = (maxAmp.toFloat() / 24000f).coerceIn(0f, 1f)
                delay(100)
            }
        } else {
            micLevel.floatValue = 0f
        }
    }

    // Audio permission launcher
    val audioPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // The result callback reads state when it arrives. A grant therefore starts whichever
            // feature is active at that moment: voice follow if it is on, otherwise an audio take.
            if (uiState.isVoiceFollowActive) {
                voiceFollowController.setCurrentIndex(uiState.activeSentenceIndex ?: 0)
                voiceFollowController.startListening()
            } else {
                speech?.let {
                    audioRecorder.startRecording(
                        speech = it,
                        onStarted = AudioPermissionGrantedAction(viewModel),
                        onError = PermissionErrorToast(context)
                    )
                }
            }
        } else {
            // A denial gives the same feedback as a recording error.
            PermissionErrorToast(context)("Microphone permission needed to record or follow your voice")
        }
    }

    // The record button: stops the running take, or starts one after the countdown.
    val startAction = PrompterStartAction(
        audioRecorder, viewModel, uiStateDelegate, cameraManager, savedTakeForSheet, context,
        showProUpgradeDialog, speech, audioPermissionLauncher
    )

    // Start and stop voice recognition based on voiceFollowActive state
    LaunchedEffect(uiState.isVoiceFollowActive) {
        if (uiState.isVoiceFollowActive) {
            // Checks the permission on each activation. Only when it is missing does the launcher
            // run, and the callback above then finishes the start.
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            if (granted) {
                // The matcher is seeded with the current sentence, or sentence 0 if none is set,
                // before listening starts. This way the first match is looked for from where the
                // reader is.
                voiceFollowController.setCurrentIndex(uiState.activeSentenceIndex ?: 0)
                voiceFollowController.startListening()
            } else {
                audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        } else {
            voiceFollowController.stopListening()
        }
    }

    // Camera permission launcher
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        val cameraGranted = perms[Manifest.permission.CAMERA] == true
        // The permission is asked for before the Pro check. A granted user without Pro sees the
        // upgrade dialog, not camera mode.
        if (cameraGranted) {
            if (uiState.isPro) {
                viewModel.setCameraMode(true)
            } else {
                showProUpgradeDialog.value = true
            }
        } else {
            Toast.makeText(context, "Camera permission needed for Selfie Rehearsal", Toast.LENGTH_SHORT).show()
        }
    }

    // Remembered for the life of the screen, so an armed record starts at most once. This holds
    // even when speech changes again later.
    val hasArmedRecordLaunched = remember { mutableStateOf(false) }

    LaunchedEffect(armRecord, speech) {
        // Keyed on speech, so a record armed before the speech has loaded waits until it is no
        // longer null.
        if (armRecord && speech != null && !hasArmedRecordLaunched.value && !uiState.isRecording) {
            hasArmedRecordLaunched.value = true
            startAction()
        }
    }

    // Stops listening, recording and speech before leaving the screen
    val handleSafeBack = {
        voiceFollowController.stopListening()
        if (uiState.isRecording) {
            // A video take is stopped through the camera manager, which does nothing while that
            // manager is null. An audio take stops through the recorder, and the view model gets
            // the new recording, or null on error.
            if (uiState.isRecordingVideo) {
                cameraManager.value?.stopVideoRecording()
            } else {
                audioRecorder.stopRecording(
                    speechId = viewModel.speechId,
                    onSuccess = { newRec -> viewModel.onRecordingStopped(newRec) },
                    onError = { viewModel.onRecordingStopped(null) }
                )
            }
        }
        ttsController.stop()
        AudienceLinkManager.endSession()
        onBack()
    }

    // Intercept system back so everything is stopped first
    BackHandler {
        // Back presses from the top bar and from the system both take this same path. Listening,
        // recording, speech and the audience session end before onBack navigates away.
        handleSafeBack()
    }

    // Going to the background stops any take and switches off auto-scroll, voice follow and TTS.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        // Ends any running take when the screen stops, in the same way as the back path, then
        // turns off the other live features.
        if (uiState.isRecording) {
            if (uiState.isRecordingVideo) {
                cameraManager.value?.stopVideoRecording()
            } else {
                audioRecorder.stopRecording(
                    speechId = viewModel.speechId,
                    onSuccess = { newRec -> viewModel.onRecordingStopped(newRec) },
                    onError = { _ -> viewModel.onRecordingStopped(null) }
                )
            }
        }
        // Turning voice follow and TTS off through the view model lets the effects keyed on those
        // flags call stopListening and stop.
        PrompterPauseAction(viewModel, uiStateDelegate)()
        if (uiState.isVoiceFollowActive) {
            viewModel.setVoiceFollowActive(false)
        }
        if (uiState.isTtsPlaying) {
            viewModel.setTtsPlaying(false)
        }
    }

    // Manage KeepScreenOn when scrolling or recording
    DisposableEffect(uiState.isAutoScrolling || uiState.isRecording || uiState.isTtsPlaying || uiState.isVoiceFollowActive) {
        // The key is a single boolean, so the effect runs again only when the combined "busy"
        // state flips. Disposal clears the flag, and then the new run adds it back if the screen
        // is still busy.
        val activity = context as? Activity
        val window = activity?.window

        if ((uiState.isAutoScrolling || uiState.isRecording || uiState.isTtsPlaying || uiState.isVoiceFollowActive) && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Request focus on mount to capture remote control events immediately
    LaunchedEffect(Unit) {
        // Keyboard, remote and media keys reach the onKeyEvent handler on the scaffold only while
        // it has focus.
        focusRequester.requestFocus()
    }

    // Auto-scroll coroutine loop with smooth frame sync
    LaunchedEffect(uiState.isAutoScrolling, uiState.scrollSpeed) {
        // The scroll rate is speed-dependent. For example, a scrollSpeed of 2 gives 20 + 2 × 15 =
        // 50 dp/s. At a density of 2.75 that is 137.5 px/s, or about 2.3 px per frame at 60 fps.
        if (uiState.isAutoScrolling) {
            val baseDpPerSecond = 20f + (uiState.scrollSpeed * 15f)
            val pixelsPerSecond = with(density) { baseDpPerSecond.dp.toPx() }
            // Zero marks "no previous frame", so the first frame only records its time. This
            // avoids a scroll jump based on a meaningless delta.
            var lastFrameTimeNanos = 0L

            while (isActive && uiState.isAutoScrolling) {
                withFrameNanos { frameTimeNanos ->
                    if (lastFrameTimeNanos != 0L) {
                        val deltaSeconds = (frameTimeNanos - lastFrameTimeNanos) / 1_000_000_000f
                        // The frame callback cannot suspend, so the scroll runs in its own
                        // coroutine on the screen scope.
                        coroutineScope.launch {
                            listState.scrollBy(pixelsPerSecond * deltaSeconds)
                        }
                    }
                    lastFrameTimeNanos = frameTimeNanos
                }
            }
        }
    }

    // Prompter themes definitions
    val (themeBackground, themeTextColor) = when (uiState.prompterTheme) {
        "oled_dark" -> Color.Black to Color.White
        "light" -> Color.White to Color(0xFF111111)
        "sepia" -> Color(0xFFFBF0D9) to Color(0xFF433422)
        "charcoal" -> Color(0xFF1E293B) to Color.White
        "warm_cream" -> Color(0xFFFDFBF7) to Color(0xFF1E1E1E)
        "navy" -> Color(0xFF0F172A) to Color(0xFFE2E8F0)
        else -> if (uiState.isDarkTheme) Color.Black to Color.White else Color(0xFFFDFBF7) to Color(0xFF1E1E1E)
    }

    // In camera mode the backdrop is black with opacity taken from settings, the text is forced to
    // white, and the scaffold container is transparent.
    val backgroundColor = if (uiState.isCameraMode) Color.Black.copy(alpha = uiState.cameraBackdropOpacity) else themeBackground
    val textColor = if (uiState.isCameraMode) Color.White else themeTextColor

    val activeFontFamily = when (uiState.fontFamily) {
        "monospace" -> FontFamily.Monospace
        "serif" -> FontFamily.Serif
        "dyslexic" -> FontFamily.SansSerif // Sans-serif stands in for the dyslexic option
        "cursive" -> FontFamily.Cursive
        else -> FontFamily.Default
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // Handles key-down events only. Returning true consumes the handled keys, and
                    // any other key passes through.
                    when (event.key) {
                        Key.Spacebar,
                        Key.Enter,
                        Key.DirectionCenter,
                        Key.MediaPlayPause -> {
                            viewModel.toggleAutoScroll()
                            true
                        }
                        Key.DirectionUp,
                        Key.PageUp -> {
                            viewModel.increaseSpeed()
                            true
                        }
                        Key.DirectionDown,
                        Key.PageDown -> {
                            viewModel.decreaseSpeed()
                            true
                        }
                        else -> false
                    }
                } else false
            },
        topBar = {
            PrompterTopBar(
                title = speech?.title ?: "SpeechMaker",
                isCameraMode = uiState.isCameraMode,
                isDarkTheme = uiState.isDarkTheme,
                textColor = textColor,
                backgroundColor = backgroundColor,
                onBack = { handleSafeBack() },
                onToggleCameraMode = {
                    if (uiState.isCameraMode) {
                        // Leaving camera mode needs no permission or Pro check.
                        viewModel.setCameraMode(false)
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (uiState.isPro) viewModel.setCameraMode(true) else showProUpgradeDialog.value = true
                    } else {
                        // The permission callback finishes the Pro check and turns camera mode on.
                        cameraPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                },
                // Coaching a take: a take's end brings its critique.
                onOpenSpeechCoach = startAction,
                onOpenHelp = { showHelpDialog.value = true },
                onOpenSettings = ShowSettingsSheetAction(viewModel),
                onEdit = EditSpeechAction(speech, onEdit),
                onToggleTheme = { viewModel.toggleTheme() },
                onExportPdf = {
                    speech?.let { s ->
                        coroutineScope.launch {
                            // A failed export gives null, and then sharing is skipped without a
                            // message.
                            DocumentExporter.exportSpeechToPdf(context, s).getOrNull()?.let { DocumentExporter.sharePdf(context, it, s.title) }
                        }
                    }
                },
                onOpenQnA = { viewModel.setShowQnADialog(true) },
                onOpenAudienceLink = {
                    if (!uiState.isPro) {
                        // Without Pro the upgrade dialog opens. With Pro but no loaded speech,
                        // nothing happens.
                        showProUpgradeDialog.value = true
                    } else if (speech != null) {
                        viewModel.setShowAudienceHubDialog(true)
                    }
                },
                onOpenRecordings = { speech?.let { onViewRecordings(it.id) } }
            )
        },
        containerColor = if (uiState.isCameraMode) Color.Transparent else backgroundColor,
        bottomBar = {
            PrompterControlsBar(
                isAutoScrolling = uiState.isAutoScrolling,
                isTtsPlaying = uiState.isTtsPlaying,
                isRecording = uiState.isRecording,
                isRecordingVideo = uiState.isRecordingVideo,
                isCameraMode = uiState.isCameraMode,
                recordingTimeSeconds = uiState.recordingTimeSeconds,
                isMirroredH = uiState.isMirroredH,
                textColor = textColor,
                backgroundColor = backgroundColor,
                micLevel = micLevel.floatValue,
                isVoiceFollowActive = uiState.isVoiceFollowActive,
                onToggleAutoScroll = AutoScrollClickAction(viewModel, uiStateDelegate),
                onToggleVoiceFollow = ToggleVoiceFollowAction(viewModel, showProUpgradeDialog),
                onToggleTts = ToggleTtsAction(viewModel, uiStateDelegate),
                onToggleMirror = PrompterMirrorAction(viewModel),
                onToggleRecording = startAction
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            if (uiState.isCameraMode) {
                // Draws the preview first, so the prompter text sits above it.
                CameraPreviewSurface(
                    modifier = Modifier.fillMaxSize(),
                    onSurfaceReady = PrompterCameraManagerCallback(cameraManager)
                )
            }

            // The zoom handler is remembered once, so the transformable state keeps the same
            // callback across recompositions. The handler reads the font size through the
            // delegate.
            val transformableState = rememberTransformableState(remember { FontZoomHandler(viewModel, uiStateDelegate) })
            // Coach marks hide after 3.5 seconds or on the first tap, whichever comes first.
            val showCoachMarks = remember { mutableStateOf(true) }
            // Runs once per screen. The tap handler can hide the coach marks earlier by clearing
            // the same flag.
            LaunchedEffect(Unit) {
                hideCoachMarksAfterDelay(showCoachMarks)
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
                contentAlignment = Alignment.TopCenter
            ) {
                // Pinch gestures and tap gestures share this box. The pointerInput keys restart
                // tap detection whenever auto-scroll, speed or TTS state changes.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(max = 760.dp) // Limits line length on wide screens
                        .fillMaxWidth()
                        .transformable(state = transformableState)
                        .pointerInput(uiState.isAutoScrolling, uiState.scrollSpeed, uiState.isTtsPlaying) {
                            promptTapGestures(viewModel, showCoachMarks, uiStateDelegate)
                        }
                ) {
                    // Draws the script list inside the width-limited constraints box, using the
                    // shared list state, colours, font and coach-mark flag.
                    with(PrompterBoxContent(listState, uiStateDelegate, viewModel, textColor, activeFontFamily, coroutineScope, showCoachMarks)) {
                        invoke()
                    }
                }
            }
        }
    }

    // Settings Sheet
    if (uiState.showSettingsSheet) {
        // Every change is routed to the view model, and the sheet redraws from the new state.
        PrompterSettingsSheet(
            scrollSpeed = uiState.scrollSpeed,
            fontSizeSp = uiState.fontSizeSp,
            isCameraMode = uiState.isCameraMode,
            cameraBackdropOpacity = uiState.cameraBackdropOpacity,
            isMirroredH = uiState.isMirroredH,
            isMirroredV = uiState.isMirroredV,
            showReadingGuide = uiState.showReadingGuide,
            paragraphSpacingDp = uiState.paragraphSpacingDp,
            isDyslexicFont = uiState.isDyslexicFont,
            fontFamily = uiState.fontFamily,
            prompterTheme = uiState.prompterTheme,
            availableVoices = uiState.availableVoices,
            selectedVoiceName = uiState.selectedVoiceName,
            onSpeedChange = { viewModel.setScrollSpeed(it) },
            onFontSizeChange = { viewModel.setFontSize(it) },
            onCameraOpacityChange = { viewModel.setCameraBackdropOpacity(it) },
            onMirrorHChange = { viewModel.toggleMirrorH() },
            onMirrorVChange = { viewModel.toggleMirrorV() },
            onToggleReadingGuide = { viewModel.toggleReadingGuide() },
            onParagraphSpacingChange = { viewModel.setParagraphSpacing(it) },
            onToggleDyslexicFont = { viewModel.toggleDyslexicFont() },
            onFontFamilyChange = { viewModel.setFontFamily(it) },
            onPrompterThemeChange = { viewModel.setPrompterTheme(it) },
            onSelectVoice = { viewModel.setSelectedVoice(it) },
            onDismiss = { viewModel.setShowSettingsSheet(false) }
        )
    }

    // Critique dialog
    val report: SpeechCritiqueReport? = uiState.activeCritiqueReport
    // The critique dialog shows whenever a report is set and the after-take sheet is closed, so the
    // two open one at a time. Dismissing it or opening playback clears it.
    report?.takeIf { savedTakeForSheet.value == null }?.let {
        SpeechCritiqueDialog(
            report = it,
            onDismiss = { viewModel.setActiveCritiqueReport(null) },
            onViewPlayback = {
                viewModel.setActiveCritiqueReport(null)
                speech?.let { s -> onViewRecordings(s.id) }
            }
        )
    }

    // Audience Link Host dialog
    if (uiState.showAudienceHubDialog && uiState.activeAudienceSession != null) {
        // Needs both the dialog flag and an active session, so opening the hub before a session
        // exists shows nothing.
        AudienceLinkHostDialog(
            session = uiState.activeAudienceSession!!,
            onDismiss = { viewModel.setShowAudienceHubDialog(false) }
        )
    }

    // Audience Q&A Dialog
    if (uiState.showQnADialog && speech != null) {
        // Shown only while a speech is loaded.
        AudienceQnADialog(
            speech = speech,
            onDismiss = { viewModel.setShowQnADialog(false) }
        )
    }

    // Sheet shown after a take is saved
    if (savedTakeForSheet.value != null) {
        // The take is copied into a local value, so the callbacks below still hold it after they
        // clear the sheet state.
        val take = savedTakeForSheet.value!!
        RecordingSavedSheet(
            take = take,
            context = context,
            onDismiss = { savedTakeForSheet.value = null },
            onViewRecordings = {
                savedTakeForSheet.value = null
                speech?.let { onViewRecordings(it.id) }
            },
            onViewCritique = {
                savedTakeForSheet.value = null
                speech?.let { s ->
                    val critique = SpeechPerformanceAnalyzer.analyzeRehearsal(s, take.durationMs)
                    // The sheet is cleared first. Because of that, the critique dialog's condition
                    // (report set, sheet closed) is met on the next composition.
                    viewModel.setActiveCritiqueReport(critique)
                }
            }
        )
    }

    // Pro Upgrade Dialog
    if (showProUpgradeDialog.value) {
        // Opened from camera mode, voice follow and the audience link when the user is not Pro.
        ProUpgradeDialog(
            billingRepository = viewModel.billingRepository,
            onDismiss = { showProUpgradeDialog.value = false }
        )
    }

    // Help Dialog
    if (showHelpDialog.value) {
        // A static guide whose title, description and tips are fixed strings.
        PageHelpDialog(
            title = "Live Teleprompter Guide",
            desc = "Welcome to the Live Teleprompter studio. Your speech script scrolls smoothly with frame-synced pacing. Use the slim SpeedRail on the right to accelerate, decelerate, or jump to top or bottom. Tap the Voice Follow microphone button to let SpeechMaker scroll automatically as you speak. Toggle camera mode to rehearse in front of your front-facing selfie camera, and tap the mirror button for teleprompter beam-splitter glass.",
            tips = listOf(
                "Tap the Voice Follow button (speaking head icon) to let the prompter follow your voice in real time.",
                "Slide or tap on the SpeedRail on the right side to adjust scrolling speed on the fly.",
                "Pinch the text with two fingers to increase or decrease font size dynamically.",
                "Tap the screen with two fingers to pause or resume scrolling immediately.",
                "Tap the video camera icon in the top bar to record a selfie video rehearsal take."
            ),
            docsUrl = "https://docs.example/manual/android#6-the-live-teleprompter-studio",
            onDismiss = { showHelpDialog.value = false }
        )
    }
}
