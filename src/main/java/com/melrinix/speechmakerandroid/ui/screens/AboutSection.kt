package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

/**
 * Declared on ColumnScope, so it can only be placed inside a Column. It uses the context the
 * caller passes rather than reading LocalContext.
 */
@Composable
internal fun ColumnScope.AboutSection(context: Context) {
    // spacedBy(10.dp) puts gaps only between children, not before the first or after the last.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("SpeechMaker for Android", fontWeight = FontWeight.Bold)
        // Clip comes before clickable so the ripple stays inside the rounded corners. Padding
        // comes after, so the 2dp is part of the tap area.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable(onClick = ChangelogAction(context))
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The version text is a literal and changes only when edited here.
            Text(
                "v. 2.0.0 b. 16",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium
            )
            // The spacers leave 6dp between the version and the icon and 4dp between the icon and
            // the label. Both gaps are tighter than the 10dp gaps of the outer column.
            Spacer(Modifier.width(6.dp))
            // The icon's contentDescription names the action, so a screen reader announces what
            // the row does even though the version text itself is not a label.
            Icon(
                imageVector = Icons.Default.OpenInNew,
                contentDescription = "Open Changelog",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(4.dp))
            Text(
                "(Changelog)",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(
            "© Northwind Apps",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // The divider separates the text lines above from the two launch buttons below.
        HorizontalDivider()

        // Launched by explicit class, so the target must be declared in the manifest, or
        // startActivity throws ActivityNotFoundException.
        Button(
            onClick = {
                context.startActivity(Intent(context, com.melrinix.speechmakerandroid.ui.onboarding.OnboardingActivity::class.java))
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // fillMaxWidth spans the inner Column, which is the caller's width minus the 16dp
            // padding on each side.
            Text("Amazon Music Export")
        }

        // This button sends the same explicit Intent as the button above, so it has the same
        // manifest requirement and starts the same activity.
        TextButton(
            onClick = {
                context.startActivity(Intent(context, com.melrinix.speechmakerandroid.ui.onboarding.OnboardingActivity::class.java))
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Friend pass (boost your ranking)")
        }
    }
}
