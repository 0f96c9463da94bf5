/*
 * Shows a bottom sheet after a take is saved, titled by whether the take is video or audio and
 * labelled with its file name and length. The share button builds a File from the take's stored
 * path and passes it to the matching DocumentExporter share helper. The critique and recordings
 * buttons call their callbacks as given and do not call onDismiss. The sheet closes only through
 * onDismissRequest or through whatever those callbacks do.
 */
package com.melrinix.speechmakerandroid.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.data.db.RecordingEntity
import com.melrinix.speechmakerandroid.data.exporter.DocumentExporter
import java.io.File

/**
 * Shown after a take is saved: plays or shares the take through another app, opens the speech's
 * recordings or the take's critique.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingSavedSheet(
    take: RecordingEntity,
    context: Context,
    onDismiss: () -> Unit,
    onViewRecordings: () -> Unit,
    onViewCritique: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Integer division drops the milliseconds: 125,900 ms gives 125 s, and the text below
            // shows 2:05. Minutes have no cap, so 3,700 s shows as 61:40, and %02d pads only the
            // seconds.
            val seconds = take.durationMs / 1000
            Text(if (take.isVideo) "Video take saved" else "Audio take saved", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("${take.fileName} • %d:%02d".format(seconds / 60, seconds % 60), style = MaterialTheme.typography.bodySmall)
            Button(
                onClick = {
                    val file = File(take.filePath)
                    if (take.isVideo) {
                        // The same isVideo flag that picks the title also picks the video or audio
                        // share helper, so the title and the share route always agree.
                        DocumentExporter.shareVideoRecording(context, file, take.fileName)
                    } else {
                        DocumentExporter.shareAudioRecording(context, file, take.fileName)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Play / Share Take") }
            // This button and the one below pass their callbacks straight through, so whether the
            // sheet closes first is up to the caller.
            OutlinedButton(onClick = onViewCritique, modifier = Modifier.fillMaxWidth()) { Text("View Critique") }
            TextButton(onClick = onViewRecordings, modifier = Modifier.fillMaxWidth()) { Text("View Recordings") }
        }
    }
}
