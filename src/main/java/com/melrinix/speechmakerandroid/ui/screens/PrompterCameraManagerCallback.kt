/*
 * Receives the CameraRehearsalManager once it exists and stores it in shared Compose state, where
 * the start and stop actions read it.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.runtime.MutableState
import com.melrinix.speechmakerandroid.camera.CameraRehearsalManager

internal class PrompterCameraManagerCallback(
    private val cameraManager: MutableState<CameraRehearsalManager?>
) : (CameraRehearsalManager) -> Unit {
    override fun invoke(mgr: CameraRehearsalManager) {
        cameraManager.value = mgr
    }
}
