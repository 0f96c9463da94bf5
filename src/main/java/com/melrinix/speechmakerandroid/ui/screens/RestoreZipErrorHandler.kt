/*
 * Shows an error string in a long toast; the class itself serves as a (String) -> Unit callback.
 */
package com.melrinix.speechmakerandroid.ui.screens

import android.content.Context
import android.widget.Toast

internal class RestoreZipErrorHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
