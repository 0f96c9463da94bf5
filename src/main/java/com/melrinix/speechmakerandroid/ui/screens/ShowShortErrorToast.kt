/*
 * Error callback that shows the given message in a short toast; the camera path of
 * StartRecordingAction uses it.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast

internal class ShowShortErrorToast(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
    }
}
