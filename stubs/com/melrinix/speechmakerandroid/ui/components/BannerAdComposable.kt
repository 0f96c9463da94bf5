// Stand-in for the ad SDK's banner, which is not rebuilt here: a placeholder box that loads no ad
// and grants no unlock.
package com.melrinix.speechmakerandroid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BannerAdComposable(propertyId: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxWidth().height(50.dp).background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        Text("Ad", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
