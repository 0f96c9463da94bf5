/*
 * Error callback for a recording: it first reports a stop with no entity to the view model, then
 * shows the error text in a long toast.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

internal class RecordingErrorHandler(
    private val viewModel: PrompterViewModel,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(err: String) {
        viewModel.onRecordingStopped(null)
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
