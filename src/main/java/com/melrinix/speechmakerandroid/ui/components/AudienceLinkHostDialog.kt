package com.melrinix.speechmakerandroid.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkManager
import com.melrinix.speechmakerandroid.audiencelink.AudienceSession
import com.melrinix.speechmakerandroid.util.QrCodeGenerator

/**
 * The hosted Audience Link session: its code, link and QR code, and the reactions, reviews and
 * peer count arriving from the audience. "End Session" stops the server; closing keeps it running.
 */
@Composable
fun AudienceLinkHostDialog(
    session: AudienceSession,
    onDismiss: () -> Unit
) {
    val url by AudienceLinkManager.serverUrl.collectAsState()
    val serverError by AudienceLinkManager.serverErrorMessage.collectAsState()
    val reactions by AudienceLinkManager.liveReactions.collectAsState()
    val reviews by AudienceLinkManager.submittedReviews.collectAsState()
    val peers by AudienceLinkManager.connectedPeersCount.collectAsState()
    val qrBitmap = remember(url) { url?.let { QrCodeGenerator.generateQrBitmap(it) } }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Audience Link • ${session.sessionCode}") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(session.speechTitle, fontWeight = FontWeight.Bold)
                serverError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                url?.let { AudienceLinkQrContent(qrBitmap, it) }
                Text("Connected peers: $peers", style = MaterialTheme.typography.labelMedium)
                Text("Live reactions (${reactions.size})", fontWeight = FontWeight.Bold)
                reactions.asReversed().forEach { r ->
                    Text("${r.reactionType.icon} ${r.reactionType.label} • ${r.reviewerName} at ${r.timestampSeconds}s")
                }
                Text("Reviews (${reviews.size})", fontWeight = FontWeight.Bold)
                reviews.asReversed().forEach { r ->
                    Text(
                        "${r.reviewerName}: clarity ${r.clarityScore}/5, engagement ${r.engagementScore}/5, " +
                            "pacing ${r.pacingScore}/5, eye contact ${r.eyeContactScore}/5"
                    )
                    if (r.comment.isNotBlank()) Text("“${r.comment}”", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        dismissButton = {
            TextButton(onClick = {
                AudienceLinkManager.endSession()
                onDismiss()
            }) { Text("End Session") }
        }
    )
}

@Composable
internal fun AudienceQrImage(bitmap: Bitmap) {
    Image(bitmap = bitmap.asImageBitmap(), contentDescription = "Audience Link QR code", modifier = Modifier.size(180.dp))
}

@Composable
internal fun AudienceUrlText(url: String) {
    Text(url, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
}
