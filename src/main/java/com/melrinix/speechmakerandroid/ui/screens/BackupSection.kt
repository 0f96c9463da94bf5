/*
 * Lays out the body of the Settings backup card and turns two launchers, created and registered by
 * the caller, into the click handlers of its buttons. This code only starts the launchers: export
 * passes a suggested file name, restore passes the accepted MIME types, and the Uri that the
 * system picker returns is handled by each launcher's own result callback. A padded column holds a
 * description above a row of two equally weighted buttons.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Content of the backup card in Settings: a short description followed by
 * side-by-side buttons that export all data to a ZIP file or restore from one.
 */

@Composable
internal fun ColumnScope.BackupSection(
    exportZipLauncher: ManagedActivityResultLauncher<String, Uri?>,
    restoreZipLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Safely package all your speeches, stage cues, attributes, and rehearsal recordings into an encrypted or portable ZIP file.",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )

        // Both buttons take weight 1f, so the width left after the 8 dp gap is split evenly
        // between them, and Top alignment keeps their top edges level.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = exportZipClick(exportZipLauncher),
                modifier = Modifier.weight(1f)
            ) {
                // Limiting the label to one line with an ellipsis stops a narrow half-width button
                // from wrapping its text onto a second line.
                Text("Export ZIP", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }

            OutlinedButton(
                onClick = restoreZipClick(restoreZipLauncher),
                modifier = Modifier.weight(1f)
            ) {
                Text("Restore ZIP", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Export asks the system where to create the ZIP; the launcher's result writes the backup. */
internal fun exportZipClick(launcher: ManagedActivityResultLauncher<String, Uri?>): () -> Unit =
    { launcher.launch("SpeechMaker_Backup.zip") }

/**
 * Restore launches the system picker with application/zip as the only accepted MIME type. The
 * chosen Uri, which may be null, goes to the launcher's callback.
 */
internal fun restoreZipClick(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>): () -> Unit =
    { launcher.launch(arrayOf("application/zip")) }
