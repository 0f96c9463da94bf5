package com.melrinix.speechmakerandroid.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * A screen's guide: what the page is for, its tips as bullets, and a link to the manual's section.
 * The screens name the same three fields differently (description/guideTips/manualUrl,
 * overview/instructions, desc/tips/docsUrl); each set is accepted and the last names hold the value.
 */
@Composable
fun PageHelpDialog(
    title: String,
    onDismiss: () -> Unit,
    description: String = "",
    guideTips: List<String> = emptyList(),
    manualUrl: String = "",
    overview: String = description,
    instructions: List<String> = guideTips,
    desc: String = overview,
    tips: List<String> = instructions,
    docsUrl: String = manualUrl
) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(desc, style = MaterialTheme.typography.bodyMedium)
                tips.forEach { tip -> Text("• $tip", style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Got it") } },
        dismissButton = {
            TextButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(docsUrl))) }) {
                Text("Open manual")
            }
        }
    )
}
