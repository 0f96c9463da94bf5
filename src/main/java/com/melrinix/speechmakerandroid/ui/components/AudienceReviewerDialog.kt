package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The audience member's side of Audience Link, full screen: join a room by its code, then send
 * reactions and a rubric review to the speaker's host session.
 */
@Composable
fun AudienceReviewerDialog(onDismiss: () -> Unit) {
    // Read here, outside the dialog window, whose own context is not the activity.
    val context = LocalContext.current
    val isJoined = remember { mutableStateOf(false) }
    val enteredCode = remember { mutableStateOf("") }
    val reviewerName = remember { mutableStateOf("") }
    val clarityRating = remember { mutableFloatStateOf(4f) }
    val engagementRating = remember { mutableFloatStateOf(4f) }
    val pacingRating = remember { mutableFloatStateOf(4f) }
    val eyeContactRating = remember { mutableFloatStateOf(4f) }
    val feedbackNotes = remember { mutableStateOf("") }
    val content = AudienceReviewerDialogContent(
        onDismiss, isJoined, enteredCode, context, reviewerName,
        clarityRating, engagementRating, pacingRating, eyeContactRating, feedbackNotes
    )
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column { with(content) { Content() } }
        }
    }
}
