package com.melrinix.speechmakerandroid.ui.components

import android.widget.Toast
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.melrinix.speechmakerandroid.camera.CameraRehearsalManager

/**
 * Camera preview behind the prompter text: creates the PreviewView, binds a CameraRehearsalManager
 * to it and hands the manager on once bound. Leaving composition unbinds it.
 */
@Composable
fun CameraPreviewSurface(
    modifier: Modifier = Modifier,
    onSurfaceReady: (CameraRehearsalManager) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val manager = remember { CameraRehearsalManager(context) }
    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).also { previewView ->
                manager.bindCamera(
                    lifecycleOwner,
                    previewView,
                    onReady = { onSurfaceReady(manager) },
                    onError = { e -> Toast.makeText(ctx, e.localizedMessage ?: "Camera unavailable", Toast.LENGTH_SHORT).show() }
                )
            }
        },
        modifier = modifier
    )
    DisposableEffect(manager) {
        onDispose { manager.unbind() }
    }
}
