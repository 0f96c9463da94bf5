/*
 * Builds a stateless composable driven only by its two parameters, the QR bitmap and the URL, with
 * no state or side effects. Everything is stacked in one centered column. Whether the QR block
 * appears depends only on whether the bitmap is null.
 */
package com.melrinix.speechmakerandroid.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// QR code header, optional QR image, selectable join URL and usage hint
@Composable
internal fun AudienceLinkQrContent(
    qrBitmap: Bitmap?,
    url: String,
) {
    // The 14dp padding applies on every side, and each child is centered horizontally.
    Column(
        modifier = Modifier.padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // The null contentDescription keeps screen readers from announcing the icon, so only
            // the heading text beside it is read.
            Icon(Icons.Default.QrCode, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(6.dp))
            Text(
                "Scan QR to Join Session",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
        // When qrBitmap is null, both the 10dp spacer and the card are skipped, so the URL sits
        // just 8dp below the heading.
        qrBitmap?.let { bmp ->
            Spacer(Modifier.height(10.dp))
            // The fixed white color gives the QR image a light backdrop whatever the theme's
            // surface color. It has 4dp outer padding and a slight shadow.
            Surface(
                modifier = Modifier.padding(4.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                shadowElevation = 2.dp,
            ) {
                AudienceQrImage(bmp)
            }
        }
        Spacer(Modifier.height(8.dp))
        // SelectionContainer lets the user long-press to select and copy the URL text.
        SelectionContainer { AudienceUrlText(url) }
        Spacer(Modifier.height(4.dp))
        // This hint is fixed text and is shown even when no QR image is displayed.
        Text(
            "Audience members can scan the QR code with iPhone camera or enter URL in Safari/Chrome (same Wi-Fi) to send live emoji reactions and rubric notes.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
